/*
 * Callback that routes to the script screen with the activity's current script id and script bean.
 */
package com.lorsario.xiangcai.view

import com.lorsario.xiangcai.utils.ARouterUtils

class RefreshScriptAction(
    private val activity: ScriptTalkActivity
) : () -> Unit {
    override fun invoke() {
        ARouterUtils.jumpToScript(activity.scriptId, activity.script)
    }
}
