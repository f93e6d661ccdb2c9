package kr.co.velvinix.truestepsigong.view.main.Insects

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import com.bumptech.glide.Glide

import kr.co.velvinix.truestepsigong.R
import kr.co.velvinix.truestepsigong.ui.ActionElement

class ThreeUp : ActionElement {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun setElementPlayerType(whichPlayer: WhichPlayer) {
        when (whichPlayer) {
            WhichPlayer.PLAYERONE -> {
                Glide.with(context)
                        .load(R.drawable.three_up)
                        .centerCrop()
                        .crossFade()
                        .fitCenter()
                        .into(findViewById(R.id.img_view_action) as ImageView)
            }
            else -> {
            }
        }
    }
}
