/*
 * An ActionElement that shows the step-up picture when its player type is set to player one, and
 * makes no call for any other player.
 */
package kr.co.velvinix.truestepsigong.view.main.Insects

import android.content.Context
import android.util.AttributeSet

import kr.co.velvinix.truestepsigong.R
import kr.co.velvinix.truestepsigong.ui.ActionElement

class TwoUp : ActionElement {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun setElementPlayerType(whichPlayer: WhichPlayer) {
        // Only PLAYERONE is matched. Every other WhichPlayer value falls into the empty else
        // branch, so the picture is not changed.
        when (whichPlayer) {
            WhichPlayer.PLAYERONE -> showPicture(R.drawable.step_up)
            else -> {
            }
        }
    }
}
