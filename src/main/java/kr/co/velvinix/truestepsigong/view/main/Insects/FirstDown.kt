/*
 * Subclasses ActionElement so that, for WhichPlayer.PLAYERTWO only, setElementPlayerType calls
 * showPicture with R.drawable.first_down. The two constructors let the view be built in code or
 * inflated with XML attributes.
 */
package kr.co.velvinix.truestepsigong.view.main.Insects

import android.content.Context
import android.util.AttributeSet

import kr.co.velvinix.truestepsigong.R
import kr.co.velvinix.truestepsigong.ui.ActionElement

class FirstDown : ActionElement {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun setElementPlayerType(whichPlayer: WhichPlayer) {
        when (whichPlayer) {
            WhichPlayer.PLAYERTWO -> showPicture(R.drawable.first_down)
            else -> {
            }
        }
    }
}
