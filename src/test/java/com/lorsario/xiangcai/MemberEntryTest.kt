/*
 * Checks three endings of the member entry view's countdown. It finishes by itself, reporting true
 * and hiding the view; it reports false when closed; and it starts hidden when already expired
 * while its entry still responds. It also checks how CountDownTimeView3 derives the time left from
 * a start time and a length.
 */
package com.lorsario.xiangcai

import android.view.View
import com.lorsario.xiangcai.widget.CountDownTimeView3
import com.lorsario.xiangcai.widget.MemberEntryView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class MemberEntryTest : AppTest() {
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Test
    fun countDownCloseAndTap() {
        var result: Boolean? = null
        val now = System.currentTimeMillis()
        val v = MemberEntryView(ctx).apply { setOnCountDownFinishListener { result = it } }
        // Started now with 2, the view is still visible at 1.5 s and finished by 2.5 s of looper
        // time.
        v.startCountDown(now, 2)
        idle(1500)
        assertEquals(View.VISIBLE, v.visibility)
        idle(1000)
        assertEquals(true, result)
        assertEquals(View.GONE, v.visibility)

        val closed = MemberEntryView(ctx).apply { setOnCountDownFinishListener { result = it } }
        closed.startCountDown(now, 60)
        closed.findViewById<View>(R.id.iv_entry_close).performClick()
        assertEquals(false, result)
        assertEquals(View.GONE, closed.visibility)

        val expired = MemberEntryView(ctx)
        // Started 10 s ago with 5, the countdown is past its end before any time passes.
        expired.startCountDown(now - 10_000, 5)
        assertEquals(View.GONE, expired.visibility)
        idle(600)
        expired.findViewById<View>(R.id.pag_member_center).performClick()
        idle()
        assertTrue(latestToast()!!.contains("/app/MemberCenterActivity"))
    }

    @Test
    fun timeLeftCountsFromPhoneTime() {
        val v = CountDownTimeView3(ctx)
        // Started 5 s ago with 10, 5 s remain and show as 00:05. Started 12 s ago with 10, nothing
        // is left.
        v.initTime(System.currentTimeMillis() - 5_000, 10)
        assertTrue(v.hasCountDown())
        assertEquals("00:05", v.text.toString())
        v.initTime(System.currentTimeMillis() - 12_000, 10)
        assertFalse(v.hasCountDown())
    }
}
