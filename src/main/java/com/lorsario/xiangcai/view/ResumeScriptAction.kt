/*
 * Callback that jumps to the script screen with the activity's script id and bean, the same as
 * RefreshScriptAction.
 */
package com.lorsario.xiangcai.view

import com.lorsario.xiangcai.utils.ARouterUtils

class ResumeScriptAction(
    private val activity: ScriptTalkActivity
) : () -> Unit {
    override fun invoke() {
        ARouterUtils.jumpToScript(activity.scriptId, activity.script)
    }
}
