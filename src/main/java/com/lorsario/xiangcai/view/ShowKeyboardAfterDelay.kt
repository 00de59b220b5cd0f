/*
 * Waits 20 ms, then asks the activity to show the keyboard.
 */
package com.lorsario.xiangcai.view

import kotlinx.coroutines.delay

suspend fun showKeyboardAfterDelay(
    activity: ScriptTalkActivity
) {
    delay(20)
    ScriptTalkActivity.showKeyboardBridge(activity, showKeyboard = true)
}
