package kr.co.velvinix.truestepsigong.util

import android.content.Context
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import kr.co.velvinix.truestepsigong.data.TruebotActionDTO

class MyTrashListener(
    val context: Context,
    val row: Int,
    val col: Int,
    val arrayRow1: List<LinearLayout>
) : View.OnDragListener {
    override fun onDrag(v: View, event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DROP             // Gets the item containing the dragged data
            -> {
                val startSpace = event.localState as TruebotActionDTO
                // A drop here empties the source slot (tag 1 marks a filled slot); a palette block
                // stays. The cast throws if the dragged view has no ViewGroup parent.
                val oldParent = startSpace.view.parent as ViewGroup
                if (oldParent.tag == 1) {
                    oldParent.removeAllViews()
                }

                // trash
                val dest = v as LinearLayout
                // Clears anything shown inside the trash view, so dropped elements are never kept
                // there.
                dest.removeAllViews()
            }
        }

        // Returns true. DragEvent.getResult() will return true.
        return true
    }
}
