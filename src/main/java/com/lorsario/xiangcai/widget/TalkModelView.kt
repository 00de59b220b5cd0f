/*
 * A TextView that can be dragged around by changing its translation, while a touch that never
 * moves past the system touch slop counts as a click. onTouchEvent keeps the last raw pointer
 * position and a dragged flag. DOWN resets the flag, MOVE sets it once either axis passes the
 * slop, and UP reads it.
 */
package com.lorsario.xiangcai.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.TextView
import kotlin.math.abs

/** 漂浮的模式标签：手指拖动时跟随移动，未拖动的点按算作点击 */
class TalkModelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : TextView(context, attrs) {

    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var lastX = 0f
    private var lastY = 0f
    private var dragged = false

    fun setModel(text: String) {
        this.text = text
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates are used so that moving the view does not shift the frame
                // the deltas are measured in.
                lastX = event.rawX
                lastY = event.rawY
                dragged = false
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - lastX
                val dy = event.rawY - lastY
                // Before the slop is crossed, lastX and lastY stay at the DOWN point, so the
                // deltas add up. With a slop of 8 px, a pointer 5 px away does nothing, and at 10
                // px the view jumps the full 10 px and then follows every move.
                if (dragged || abs(dx) > slop || abs(dy) > slop) {
                    dragged = true
                    translationX += dx
                    translationY += dy
                    lastX = event.rawX
                    lastY = event.rawY
                }
            }

            MotionEvent.ACTION_UP -> if (!dragged) performClick()
        }
        // Every event is consumed so the rest of the gesture keeps coming to this view.
        return true
    }

    override fun performClick() = super.performClick()
}
