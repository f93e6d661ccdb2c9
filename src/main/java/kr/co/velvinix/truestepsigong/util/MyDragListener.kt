package kr.co.velvinix.truestepsigong.util

import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import kr.co.velvinix.truestepsigong.R
import kr.co.velvinix.truestepsigong.lib.common.Constants
import kr.co.velvinix.truestepsigong.data.TruebotActionDTO
import kr.co.velvinix.truestepsigong.view.main.main.MainActivity

class MyDragListener(
    val activity: MainActivity,
    val row: Int,
    val col: Int
) : View.OnDragListener {
    /**
     * Only ACTION_DROP does any work. Every other event, including ACTION_DRAG_STARTED, returns
     * true, so this view keeps receiving the drag.
     */
    override fun onDrag(v: View, event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DROP             // Gets the item containing the dragged data
            -> {
                val startSpace = event.localState as TruebotActionDTO

                // Clears the slot the dragged element came from (tag 1 marks a filled slot)
                val oldSpace = startSpace.view.parent as? ViewGroup ?: return true
                if (oldSpace.tag != null && oldSpace.tag == 1) {
                    oldSpace.removeAllViews()
                }

                // Checks the dragged view is first button and target position can exist each other
                if (activity.checkExsitStartButton()) {
                    if (startSpace.element.tag == Constants.TAG_FIRSTUP || startSpace.element
                            .tag == Constants.TAG_FIRSTDOWN || startSpace.element
                            .tag == Constants.TAG_FIRSTLEFT || startSpace.element
                            .tag == Constants.TAG_FIRSTRIGHT
                    ) {
                        activity.showOKDialog(activity.getString(R.string.error_do_not_input_first_button))
                        return true
                    }
                }

                val dest = v as LinearLayout
                // A slot holds at most one element. Old children are removed, and tag 1 marks the
                // slot as filled, matching the check on the source slot.
                dest.removeAllViews()
                dest.tag = 1
                dest.addView(startSpace.element)
            }
        }
        // Returns true. DragEvent.getResult() will return true.
        return true
    }
}
