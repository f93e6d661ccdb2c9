/*
 * Base for action block views that share one button layout. Setting whichPlayer to a non-null
 * value stores it and passes it to the subclass hook setElementPlayerType. enableTouchListener
 * lets the block start a drag when it is pressed.
 */
package kr.co.velvinix.truestepsigong.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import com.bumptech.glide.Glide

import kr.co.velvinix.truestepsigong.R
import kr.co.velvinix.truestepsigong.util.MyTouchListener

abstract class ActionElement : CustomView {

    var whichPlayer: WhichPlayer? = null
        set(value) {
            field = value

            // Setting null only clears the field and does not call the subclass hook.
            value?.let {
                setElementPlayerType(value)
            }
        }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context) : super(context)

    override fun getLayoutRes() = R.layout.view_action_button

    // 액션 아이템 터치에 대해
    // 터치시 움직일 수 있도록
    fun enableTouchListener() {
        // Each call installs a new listener, which replaces any earlier one on this view.
        setOnTouchListener(MyTouchListener(context))
    }

    fun disableTouchListener() {
    }

    abstract fun setElementPlayerType(whichPlayer: WhichPlayer)

    /**
     * Loads the block's picture into its image view; each block calls it for its own player.
     */
    protected fun showPicture(drawableRes: Int) {
        Glide.with(context)
                .load(drawableRes)
                .centerCrop()
                .crossFade()
                .fitCenter()
                .into(findViewById(R.id.img_view_action) as ImageView)
    }

    enum class WhichPlayer { PLAYERONE, PLAYERTWO }
}
