/*
 * Shows an AlertDialog with a fixed title, the given content as its message and a single button
 * that only dismisses it.
 */
package com.lorsario.xiangcai.widget.dialog

import android.app.AlertDialog
import android.content.Context

/** 推荐回复详情弹窗 */
class ScriptTipDialog {
    class Builder(private val context: Context) {
        private var content: String? = null

        fun setContent(content: String?) = apply { this.content = content }

        fun show(): AlertDialog = AlertDialog.Builder(context)
            .setTitle("推荐回复")
            .setMessage(content)
            .setPositiveButton("知道了", null)
            .show()
    }
}
