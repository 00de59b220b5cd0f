/*
 * A settings row laid out horizontally. The left label takes its text from the standard
 * android:text attribute. The right TextView holds a value and an optional trailing icon, and
 * rightText reads that value back, which the tests use to wait for loaded values.
 */
package com.lorsario.xiangcai.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** 设置项：左侧名称，右侧文字与图标 */
class SettingBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val rightView = TextView(context)

    val rightText: String?
        get() = rightView.text?.toString()

    init {
        gravity = Gravity.CENTER_VERTICAL
        // These padding values are raw pixels, not dp.
        setPadding(32, 20, 32, 20)
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        val label = TextView(context).apply { text = a.getText(0) }
        a.recycle()
        // A width of 0 with weight 1 makes the label take all the spare width, which pushes
        // rightView to the row's end.
        addView(label, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightView)
    }

    fun setRightText(text: CharSequence?) {
        rightView.text = text
    }

    fun setRightDrawable(drawable: Drawable?) {
        rightView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }
}
