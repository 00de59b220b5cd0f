/*
 * Registers the route groups with ARouter at startup and wraps navigation. Activities and the
 * library fragment are entered under paths of the form /group/SimpleName. The jump and to methods
 * build those paths with named extras, which the target screens must read under the same keys.
 * Navigation that needs a login checks UserManager's user info and sends the user to the login
 * route instead.
 */
package com.lorsario.xiangcai.utils

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.jjaa.common.web.WebViewActivity
import com.lorsario.xiangcai.model.GiftBean
import com.lorsario.xiangcai.model.IntimacyStageBean
import com.lorsario.xiangcai.model.ScriptBean
import com.lorsario.xiangcai.model.ScriptUserInfoBean
import com.lorsario.xiangcai.view.AboutUsActivity
import com.lorsario.xiangcai.view.AddInvitationCodeActivity
import com.lorsario.xiangcai.view.ScriptTalkActivity
import com.lorsario.xiangcai.view.SettingActivity
import com.lorsario.xiangcai.view.ShareActivity
import com.lorsario.xiangcai.view.UserInfoSettingActivity
import com.lorsario.xiangcai.view.fragment.LibraryFragment
import helper.UserManager

object ARouterUtils {
    /**
     * Target whenever getUserInfo returns null, and of updateLoginState(true).
     */
    private const val LOGIN = "/app/LoginActivity"

    /** ARouter's dex scan finds no generated route tables here, so the groups are added by hand (before ARouter.init). */
    fun registerRoutes() {
        // The arouter group is the class from ARouter's routes package, added the same way as the
        // groups built by hand.
        LogisticsCenter.addRouteGroupDynamic("arouter", `ARouter$$Group$$arouter`())
        LogisticsCenter.addRouteGroupDynamic("app", group(RouteType.ACTIVITY, "app",
            AboutUsActivity::class.java, AddInvitationCodeActivity::class.java, SettingActivity::class.java,
            ScriptTalkActivity::class.java, ShareActivity::class.java, UserInfoSettingActivity::class.java))
        LogisticsCenter.addRouteGroupDynamic("fragment", group(RouteType.FRAGMENT, "fragment", LibraryFragment::class.java))
        LogisticsCenter.addRouteGroupDynamic("common", group(RouteType.ACTIVITY, "common", WebViewActivity::class.java))
    }

    /**
     * Builds each path from the group and class name. For example, AboutUsActivity in group app
     * maps to /app/AboutUsActivity, the same string that callers navigate to.
     */
    private fun group(type: RouteType, group: String, vararg classes: Class<*>) = IRouteGroup { atlas ->
        classes.forEach {
            val path = "/$group/${it.simpleName}"
            atlas[path] = RouteMeta.build(type, it, path, group, null, -1, Int.MIN_VALUE)
        }
    }

    fun jump(path: String) {
        ARouter.getInstance().build(path).navigation()
    }

    /**
     * With no stored user info, the login route opens instead of path.
     */
    fun jumpToNeedLogin(path: String) = jump(if (UserManager.instance.getUserInfo() == null) LOGIN else path)

    /**
     * Sends both the id and the parcelable script, under the keys scriptId and scriptBean.
     * /app/ScriptTalkActivity matches the path generated from ScriptTalkActivity.
     */
    fun jumpToScript(scriptId: String?, script: ScriptBean?) {
        ARouter.getInstance().build("/app/ScriptTalkActivity")
            .withString("scriptId", scriptId)
            .withParcelable("scriptBean", script)
            .navigation()
    }

    /**
     * Only intimacy is taken from bean, so its stage and time fields are not passed on.
     */
    fun jumpToIntimacyStage(scriptId: String?, bean: IntimacyStageBean) {
        ARouter.getInstance().build("/app/IntimacyStageActivity")
            .withString("scriptId", scriptId)
            .withInt("intimacy", bean.intimacy)
            .navigation()
    }

    fun jumpToMemberCenter(type: Int) {
        ARouter.getInstance().build("/app/MemberCenterActivity").withInt("type", type).navigation()
    }

    fun toGiftResult(gift: GiftBean?) {
        ARouter.getInstance().build("/app/GiftResultActivity").withParcelable("gift", gift).navigation()
    }

    fun toScriptDetail(scriptId: String?, imgUrl: String?) {
        ARouter.getInstance().build("/app/ScriptDetailActivity")
            .withString("scriptId", scriptId)
            .withString("imgUrl", imgUrl)
            .navigation()
    }

    fun toChatHistory(scriptId: String?) {
        ARouter.getInstance().build("/app/ChatHistoryActivity").withString("scriptId", scriptId).navigation()
    }

    /**
     * The path matches the one generated for UserInfoSettingActivity. scriptId falls back to the
     * script's own id when null, and a null name or avatar is passed through as a null extra.
     */
    fun toUserInfoSet(scriptId: String?, info: ScriptUserInfoBean?, script: ScriptBean?) {
        ARouter.getInstance().build("/app/UserInfoSettingActivity")
            .withString("scriptId", scriptId ?: script?.id)
            .withString("name", info?.name)
            .withString("avatar", info?.avatar)
            .navigation()
    }

    fun updateLoginState(show: Boolean) {
        // Only true navigates, and false leaves the current screen as it is.
        if (show) jump(LOGIN)
    }
}
