/*
 * Suspends one second, plays the gift PAG animation on the second success view, then after another
 * second refreshes the script as a send.
 */
package com.lorsario.xiangcai.view

import kotlinx.coroutines.delay

suspend fun playGiftPagAndRefresh(
    activity: ScriptTalkActivity
) {
    delay(1000)
    ScriptTalkActivity.loadPagBridge(activity, activity.binding.pagUpdateSuccess2, "gift_all_2.pag")
    delay(1000)
    activity.viewModel?.refresh(activity.scriptId, fromSend = true)
}
