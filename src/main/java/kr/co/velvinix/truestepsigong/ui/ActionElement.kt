package kr.co.velvinix.truestepsigong.ui

import android.content.Context
import android.util.AttributeSet

import kr.co.velvinix.truestepsigong.R
import kr.co.velvinix.truestepsigong.util.MyTouchListener

abstract class ActionElement : CustomView {

    /**
     * Assigning a non-null value immediately calls setElementPlayerType. Assigning null only
     * clears the field and calls nothing.
     */
    var whichPlayer: WhichPlayer? = null
        set(value) {
            field = value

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
        // Each call installs a new MyTouchListener, replacing any earlier one. That listener
        // starts a drag on ACTION_DOWN.
        setOnTouchListener(MyTouchListener(context))
    }

    fun disableTouchListener() {
    }

    abstract fun setElementPlayerType(whichPlayer: WhichPlayer)

    enum class WhichPlayer { PLAYERONE, PLAYERTWO }
}
