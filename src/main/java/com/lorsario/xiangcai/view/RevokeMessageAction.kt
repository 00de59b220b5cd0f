/*
 * Shows a confirmation dialog warning that this message and all later ones get cleared, and the
 * revoke runs only on confirm through ConfirmRevokeListener.
 */
package com.lorsario.xiangcai.view

import dialog.CommonDialog

class RevokeMessageAction(
    private val activity: ScriptTalkActivity,
    private val messageId: String
) : () -> Unit {
    override fun invoke() {
        CommonDialog(activity)
            .setTitle("确认撤回")
            .setMessage("撤回后，包括这条消息之后的所有内容都会被清除，请确认是否继续？")
            .setDefaultStyle()
            .setConfirmText("确认")
            .setOnClickListener(ConfirmRevokeListener(activity, messageId))
            .show()
    }
}
