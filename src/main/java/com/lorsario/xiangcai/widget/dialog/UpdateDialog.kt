/*
 * Shows an AlertDialog announcing apkVersion, whose positive button opens downloadUrl with an
 * ACTION_VIEW intent. When forceUpdate is set, back and outside taps cannot cancel the dialog.
 */
package com.lorsario.xiangcai.widget.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri

/** 版本更新弹窗 */
class UpdateDialog {
    class Builder(private val context: Context) {
        private var downloadUrl: String? = null
        private var apkVersion: String? = null
        private var forceUpdate = false

        fun setDownloadUrl(url: String?) = apply { downloadUrl = url }

        fun setApkVersion(version: String?) = apply { apkVersion = version }

        fun setForceUpdate(force: Boolean) = apply { forceUpdate = force }

        fun show(): AlertDialog {
            val builder = AlertDialog.Builder(context)
                .setTitle("发现新版本 v$apkVersion")
                .setMessage("下载地址：$downloadUrl")
                .setCancelable(!forceUpdate)
                .setPositiveButton("立即更新") { _, _ ->
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
                }
            // The later-button is added only for optional updates. Like any AlertDialog button,
            // the positive one still closes the dialog after starting the intent.
            if (!forceUpdate) builder.setNegativeButton("以后再说", null)
            return builder.show()
        }
    }
}
