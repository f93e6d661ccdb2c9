/*
 * Starts dragging a block when it is pressed. On ACTION_DOWN it asks GameManager to build a new
 * element from the pressed view's Int tag. It pairs the pressed view with that element in a
 * TruebotActionDTO and passes it as the drag's local state, which the drop listeners read. The
 * drag starts unless exceptFirstcheck refuses it.
 */
package kr.co.velvinix.truestepsigong.util

import android.content.ClipData
import android.content.Context
import android.view.MotionEvent
import android.view.View

import kr.co.velvinix.truestepsigong.R
import kr.co.velvinix.truestepsigong.lib.common.Constants
import kr.co.velvinix.truestepsigong.data.TruebotActionDTO
import kr.co.velvinix.truestepsigong.manager.GameManager
import kr.co.velvinix.truestepsigong.view.main.main.MainActivity

class MyTouchListener(val context: Context) : View.OnTouchListener {
    override fun onTouch(v: View, motionEvent: MotionEvent): Boolean {
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            val data = ClipData.newPlainText("", "")
            val shadowBuilder = View.DragShadowBuilder(v)

            val instance = GameManager.instance

            // The cast throws if the pressed view's tag is not an Int. If the element is null, no
            // drag starts, but the down event is still consumed.
            val element = instance.createViewToLayouts(context, v.tag as Int)

            element?.let {
                val dto = TruebotActionDTO(v, element)
                if (!exceptFirstcheck(dto)) {
                    v.startDrag(data, shadowBuilder, dto, 0)
                }
            }

            // Only ACTION_DOWN is consumed; every other touch event returns false.
            return true
        } else {
            return false
        }
    }

    /**
     * 새로운 Action이 들어가기 전에 체크한다.
     *
     * 출발 블럭이 존재하지 않는 경우, 출발 블럭이 아닌 블럭이면 안내 창을 띄운다.
     */
    private fun exceptFirstcheck(dto: TruebotActionDTO): Boolean {
        // The listener's context must be a MainActivity, or this cast throws.
        val activity = context as MainActivity
        if (activity.checkExsitStartButton()) {
            if (dto.element.tag != Constants.TAG_FIRSTUP &&
                dto.element.tag != Constants.TAG_FIRSTDOWN
                && dto.element.tag != Constants.TAG_FIRSTLEFT
                && dto.element.tag != Constants.TAG_FIRSTRIGHT
            ) {
                return false
            } else {
                return false
            }
        } else {
            // When checkExsitStartButton is false, these nine tags show a dialog and return true,
            // which stops the drag. Any other tag, including the first-block tags, may be dragged.
            if (dto.element.tag == Constants.TAG_TWOLEFT ||
                dto.element.tag == Constants.TAG_TWORIGHT
                || dto.element.tag == Constants.TAG_TWOUP
                || dto.element.tag == Constants.TAG_TWODOWN
                || dto.element.tag == Constants.TAG_THREELEFT
                || dto.element.tag == Constants.TAG_THREERIGHT
                || dto.element.tag == Constants.TAG_THREEUP
                || dto.element.tag == Constants.TAG_THREEDOWN ||
                dto.element.tag == Constants.TAG_HAND
            ) {
                activity.showOKDialog(activity.getString(R.string.error_do_not_input_not_first_button))
                return true
            } else {
                return false
            }
        }
    }
}
