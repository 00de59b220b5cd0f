/*
 * Handler for a TalkModelView tap that routes to the script model screen through the
 * login-required jump.
 */
package com.lorsario.xiangcai.view

import com.lorsario.xiangcai.utils.ARouterUtils
import com.lorsario.xiangcai.widget.TalkModelView

val ModelClickAction: (TalkModelView) -> Unit = {
    ARouterUtils.jumpToNeedLogin("/app/ScriptModelActivity")
}
