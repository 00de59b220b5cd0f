/*
 * A title bar built in code. A back label finishes the host activity, a centred title fills the
 * spare width, and a right label stays hidden until setRightClick supplies a handler. The title
 * comes from android:text in XML or from setTitle.
 */
package com.lorsario.xiangcai.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/** 标题栏：返回、标题、右侧按钮 */
class TitleBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val titleView = TextView(context)
    private val rightView = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        titleView.text = a.getText(0)
        a.recycle()
        val backView = TextView(context).apply {
            text = "返回"
            setPadding(24, 24, 24, 24)
            // If the context is not an Activity, the cast gives null and the tap does nothing.
            setOnClickListener { (context as? Activity)?.finish() }
        }
        titleView.gravity = Gravity.CENTER
        titleView.textSize = 17f
        rightView.text = "更多"
        rightView.setPadding(24, 24, 24, 24)
        // INVISIBLE rather than GONE keeps the label's space, so the title's area does not shift
        // when the button appears.
        rightView.visibility = View.INVISIBLE
        addView(backView)
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightView)
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setRightClick(block: (View) -> Unit) {
        rightView.visibility = View.VISIBLE
        rightView.setOnClickListener(block)
    }
}
