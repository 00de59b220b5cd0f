/*
 * Callback that, given an intimacy-stage bean, routes to the intimacy-stage screen with the
 * activity's current script id and that bean.
 */
package com.lorsario.xiangcai.view

import com.lorsario.xiangcai.model.IntimacyStageBean
import com.lorsario.xiangcai.utils.ARouterUtils

class IntimacyStageCallback(
    private val activity: ScriptTalkActivity
) : (IntimacyStageBean) -> Unit {
    override fun invoke(bean: IntimacyStageBean) {
        ARouterUtils.jumpToIntimacyStage(activity.scriptId, bean)
    }
}
