/*
 * Three chainable wrappers over AlertDialog.Builder. CommonDialog and ConfirmDialog attach their
 * buttons only inside show, so whatever confirm text and listener were set beforehand are what
 * take effect. Each of their buttons forwards to the stored listener if there is one, and does
 * nothing when none was set. HintDialog only informs and has one dismissing button.
 */
package dialog

import android.app.AlertDialog
import android.content.Context

interface OnDialogClickListener {
    fun onClickCancel()
    fun onClickConfirm()
}

interface ConfirmDialogListener {
    fun onClickEnsure()
    fun onClickCancel()
}

class CommonDialog(context: Context) {
    private val builder = AlertDialog.Builder(context)
    private var confirmText: CharSequence = "确定"
    private var listener: OnDialogClickListener? = null

    fun setTitle(title: CharSequence?) = apply { builder.setTitle(title) }
    fun setMessage(message: CharSequence?) = apply { builder.setMessage(message) }
    /**
     * Changes nothing and only returns the dialog for chaining.
     */
    fun setDefaultStyle() = this
    fun setConfirmText(text: CharSequence) = apply { confirmText = text }
    fun setOnClickListener(l: OnDialogClickListener) = apply { listener = l }

    /**
     * Every call builds and shows a new dialog from the same builder, so setters called after show
     * do not touch the dialog already shown.
     */
    fun show(): AlertDialog = builder
        .setPositiveButton(confirmText) { _, _ -> listener?.onClickConfirm() }
        .setNegativeButton("取消") { _, _ -> listener?.onClickCancel() }
        .show()
}

class HintDialog(context: Context) {
    /**
     * The button is attached at construction, so show needs no further setup.
     */
    private val builder = AlertDialog.Builder(context).setPositiveButton("确定", null)

    fun setTitle(title: CharSequence?) = apply { builder.setTitle(title) }
    fun setMessage(message: CharSequence?) = apply { builder.setMessage(message) }
    fun show(): AlertDialog = builder.show()
}

class ConfirmDialog(context: Context) {
    private val builder = AlertDialog.Builder(context)
    private var listener: ConfirmDialogListener? = null

    fun title(title: CharSequence?) = apply { builder.setTitle(title) }
    fun message(message: CharSequence?) = apply { builder.setMessage(message) }
    fun listener(l: ConfirmDialogListener) = apply { listener = l }

    fun show(): AlertDialog = builder
        .setPositiveButton("确定") { _, _ -> listener?.onClickEnsure() }
        .setNegativeButton("取消") { _, _ -> listener?.onClickCancel() }
        .show()
}
