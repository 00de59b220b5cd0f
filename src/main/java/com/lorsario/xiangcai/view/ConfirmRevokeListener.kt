/*
 * Dialog listener: confirming asks the view model, when present, to revoke the given message for
 * the current script, and cancelling does nothing.
 */
package com.lorsario.xiangcai.view

import dialog.OnDialogClickListener

class ConfirmRevokeListener(
    private val activity: ScriptTalkActivity,
    private val messageId: String
) : OnDialogClickListener {
    override fun onClickCancel() {
    }

    override fun onClickConfirm() {
        activity.viewModel?.revokeMessage(
            activity.scriptId,
            messageId
        )
    }
}
