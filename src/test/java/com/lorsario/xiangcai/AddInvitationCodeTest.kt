/*
 * Drives the invitation screen through three codes. An empty code is rejected with a toast at
 * once, and an unknown code is rejected by the server while the screen stays open. A valid code
 * closes the screen.
 */
package com.lorsario.xiangcai

import com.lorsario.xiangcai.view.AddInvitationCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class AddInvitationCodeTest : AppTest() {
    @Test
    fun emptyWrongAndValidCode() {
        val a = launch(AddInvitationCodeActivity::class.java)
        a.binding.btnApply.performClick()
        assertEquals("请输入邀请码", latestToast())
        // 600 ms of looper time between taps keeps the next click outside a 500 ms debounce
        // window.
        idle(600)
        a.binding.etInvitationCode.setText("WRONG")
        a.binding.btnApply.performClick()
        waitFor { latestToast() == "邀请码不存在" }
        assertFalse(a.isFinishing)
        idle(600)
        a.binding.etInvitationCode.setText("INVITE2")
        a.binding.btnApply.performClick()
        waitFor { a.isFinishing }
    }
}
