/*
 * Shows a plain AlertDialog with the script name as its title, the intro as its message and one
 * button that only dismisses it. The setters chain.
 */
package com.lorsario.xiangcai.widget.dialog

import android.app.AlertDialog
import android.content.Context

/** 剧本简介弹窗 */
class ScriptIntroDialog {
    class Builder(private val context: Context) {
        private var name: String? = null
        private var intro: String? = null

        fun setName(name: String?) = apply { this.name = name }

        fun setIntro(intro: String?) = apply { this.intro = intro }

        fun show(): AlertDialog = AlertDialog.Builder(context)
            .setTitle(name)
            .setMessage(intro)
            .setPositiveButton("知道了", null)
            .show()
    }
}
