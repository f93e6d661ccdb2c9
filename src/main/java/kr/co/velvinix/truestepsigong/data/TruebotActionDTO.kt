/*
 * Pairs an Android View with the ActionElement it stands for, as two mutable fields.
 */
package kr.co.velvinix.truestepsigong.data

import android.view.View
import kr.co.velvinix.truestepsigong.ui.ActionElement

data class TruebotActionDTO(

    var view: View,
    var element: ActionElement
)
