/*
 * Redraws the whole message list, scrolls it to the bottom, then hides the keyboard after a 20 ms
 * pause.
 */
package com.lorsario.xiangcai.view

import kotlinx.coroutines.delay

suspend fun scrollToBottomAndHideKeyboard(
    activity: ScriptTalkActivity
) {
    activity.talkMsgAdapter.notifyDataSetChanged()
    ScriptTalkActivity.scrollToBottomBridge(activity)
    delay(20)
    ScriptTalkActivity.hideKeyboardBridge(activity)
}
