/*
 * Holds string keys for event-bus channels, each equal to its own constant name. isTestBuild reads
 * FLAG_DEBUGGABLE from the running application's info, so it follows the installed package's
 * manifest rather than a compile-time constant.
 */
package config

import android.content.pm.ApplicationInfo
import com.jjaa.base.BaseApp

/** Bus keys. */
object AppConfig {
    const val base_url_refresh = "base_url_refresh"
    const val pay_coin_pop_show = "pay_coin_pop_show"
    const val script_script_like_refresh = "script_script_like_refresh"
    const val script_msg_send = "script_msg_send"
    const val script_refresh = "script_refresh"
    const val pay_wechat_tip = "pay_wechat_tip"
    const val gift_wall_open = "gift_wall_open"
    const val gift_send_success = "gift_send_success"
    const val script_msg_rebuild = "script_msg_rebuild"
    const val script_msg_rewrite = "script_msg_rewrite"
    const val double_card_refresh = "double_card_refresh"
    const val script_msg_revoke = "script_msg_revoke"
    const val script_user_info_refresh = "script_user_info_refresh"
}

object BuildConfigHelper {
    fun isTestBuild(): Boolean = (BaseApp.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
