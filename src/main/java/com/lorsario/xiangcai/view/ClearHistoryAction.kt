/*
 * Callback that asks the activity's view model, if set, to clear this script's history.
 */
package com.lorsario.xiangcai.view

class ClearHistoryAction(
    private val activity: ScriptTalkActivity
) : () -> Unit {
    override fun invoke() {
        activity.viewModel?.clearHistory(
            activity.scriptId
        )
    }
}
