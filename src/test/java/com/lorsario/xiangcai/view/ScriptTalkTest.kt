/*
 * Drives ScriptTalkActivity under Robolectric through its chat features. Each test opens the
 * screen with ARouterUtils.jumpToScript, starts the activity from the captured intent, and waits
 * until the view model's chatList has rows. Helpers idle the looper before clicking, scroll the
 * RecyclerView so a row's holder is bound, and wait until the chat reaches an expected row count
 * with the adapter unlocked. The expected strings and row counts are the ones StubServer's script
 * handlers build, so a change to either side has to be mirrored in the other.
 */
package com.lorsario.xiangcai.view

import android.app.AlertDialog
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import bus.LiveDataBus
import com.lorsario.xiangcai.AppTest
import com.lorsario.xiangcai.model.GiftBean
import com.lorsario.xiangcai.model.ScriptBean
import com.lorsario.xiangcai.utils.ARouterUtils
import com.lorsario.xiangcai.view.adapter.TalkMsgAdapter
import com.lorsario.xiangcai.widget.FadeTopRecyclerView
import config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class ScriptTalkTest : AppTest() {
    /**
     * Starts the screen for one script and returns only once the first page of chat has loaded, so
     * callers can read rows() at once.
     */
    private fun open(id: String = "1", name: String = "雨夜侦探"): ScriptTalkActivity {
        ARouterUtils.jumpToScript(id, ScriptBean(id, name, "简介", null, null, 0, "1"))
        val a = startedFrom(nextStarted()!!) as ScriptTalkActivity
        waitFor { a.viewModel!!.chatList.isNotEmpty() }
        return a
    }

    private fun tap(v: View) {
        idle(600)
        // Robolectric's checkedPerformClick also checks that the view is shown and enabled, so a
        // hidden or disabled button fails here instead of silently doing nothing.
        assertTrue(shadowOf(v).checkedPerformClick())
        idle()
    }

    private fun ScriptTalkActivity.rows() = viewModel!!.chatList

    private fun ScriptTalkActivity.row(i: Int): TalkMsgAdapter.Holder {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so the row
        // is scrolled into view and the looper is idled briefly before the cast.
        binding.rcv.scrollToPosition(i)
        idle(20)
        return binding.rcv.findViewHolderForAdapterPosition(i) as TalkMsgAdapter.Holder
    }

    private fun ScriptTalkActivity.settle(size: Int) = waitFor {
        // The adapter's unlock state is checked against whether the bottom loading view is
        // showing, so a send counts as done only after the reply row has arrived and the lock has
        // cleared.
        rows().size == size && talkMsgAdapter.checkUnlocked(llBottomLoading?.visibility == View.VISIBLE)
    }

    private fun ScriptTalkActivity.send(text: String) {
        // One send adds two rows: the user's message and the reply.
        val size = rows().size + 2
        binding.etContent.setText(text)
        tap(binding.ivSend)
        settle(size)
    }

    private fun button(which: Int) = ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()

    @Test
    fun openChat() {
        // With no id and no script, the activity shows the "does not exist" toast and finishes.
        ARouterUtils.jumpToScript(null, null)
        val bad = startedFrom(nextStarted()!!)
        assertTrue(ShadowToast.showedToast("剧本不存在，请稍后重试"))
        assertTrue(bad.isFinishing)
        val a = open("4", "古城来信")
        assertEquals("古城来信", a.binding.tvScriptName.text.toString())
        // Script 4 holds 25 rows, and the first page takes the last 20 (indexes 5 to 24).
        assertEquals(20, a.talkMsgAdapter.itemCount)
        waitFor { a.viewModel!!.roleContact.value != null }
    }

    @Test
    fun sendMessage() {
        val a = open()
        tap(a.binding.ivSend)
        assertEquals("请输入内容", latestToast())
        a.send("你好")
        // Row 0 is the opening line, so the rows that follow must be the user's message (role 0)
        // and then the reply (role 1).
        assertEquals(listOf(0, 1), a.rows().drop(1).map { it.role })
        assertEquals("（雨夜侦探）你说「你好」，我记住了。", a.row(2).text.text.toString())
        idle(600)
        val n = a.rows().size
        // Two sends in a row: only the first reaches the chat, and the count settles at two more
        // rows, not four.
        a.sendMsg("一")
        a.sendMsg("二")
        a.settle(n + 2)
        assertEquals("一", a.rows()[n].msg)
        assertTrue(a.rows().none { it.msg == "二" })
    }

    @Test
    fun replyTips() {
        val b = open().binding
        tap(b.ivTip)
        // The third tip row becomes visible once the tips have loaded.
        waitFor { b.llTip3.visibility == View.VISIBLE }
        tap(b.ivTipEdit1)
        assertEquals(b.tvTip1.text.toString(), b.etContent.text.toString())
        val tip = b.tvTip2.text.toString()
        // Choosing a tip sends it as the user's message (row 1) and closes the bottom panel.
        tap(b.llTip2)
        assertEquals(View.GONE, b.llBottom.visibility)
        assertEquals(tip, (b.root.context as ScriptTalkActivity).rows()[1].msg)
    }

    @Test
    fun rewrite() {
        val a = open()
        // Action child 0 opens the rewrite panel, which is prefilled with the row's current text.
        a.row(0).actions.getChildAt(0).performClick()
        idle()
        assertEquals(View.VISIBLE, a.binding.llRewrite.visibility)
        assertEquals(a.rows()[0].msg, a.binding.etRewrite.text.toString())
        // Text made only of spaces is rejected with a toast, and the panel stays open.
        a.binding.etRewrite.setText("  ")
        tap(a.binding.ivRewriteConfirm)
        assertEquals("请输入您要改写后的内容", latestToast())
        a.binding.etRewrite.setText("新的开场")
        tap(a.binding.ivRewriteConfirm)
        waitFor { a.row(0).text.text.toString() == "新的开场" }
        assertEquals(View.INVISIBLE, a.binding.llRewrite.visibility)
    }

    @Test
    fun regenerate() {
        val a = open()
        a.send("你好")
        val old = a.rows()[2].id
        idle(600)
        // Action child 1 regenerates the reply. The chat returns to three rows with a new id at
        // row 2, while the user's message in row 1 is kept.
        a.row(2).actions.getChildAt(1).performClick()
        waitFor { a.rows().size == 3 && a.rows()[2].id != old && a.talkMsgAdapter.checkUnlocked(false) }
        assertEquals("你好", a.rows()[1].msg)
    }

    @Test
    fun revoke() {
        val a = open()
        a.send("你好")
        a.row(1).itemView.performLongClick()
        // Cancelling the revoke dialog leaves all three rows. Confirming it drops the chat back to
        // two rows, the second carrying the continuation reply.
        button(AlertDialog.BUTTON_NEGATIVE)
        idle()
        assertEquals(3, a.rows().size)
        a.row(1).itemView.performLongClick()
        button(AlertDialog.BUTTON_POSITIVE)
        waitFor { a.rows().size == 2 && a.rows()[1].msg!!.contains("故事继续") }
    }

    @Test
    fun clearHistory() {
        val a = open()
        a.binding.drawerView.open()
        tap(a.binding.drawerView.findViewById(com.lorsario.xiangcai.R.id.tv_clear_history))
        var next: android.content.Intent? = null
        // Clearing the history starts a new instance of the activity, so the test captures that
        // intent and waits on the new screen's empty history.
        waitFor { nextStarted()?.also { next = it } != null }
        val b = startedFrom(next!!) as ScriptTalkActivity
        waitFor { b.viewModel!!.historyChatList.value != null }
        assertEquals(0, b.talkMsgAdapter.itemCount)
    }

    @Test
    fun like() {
        val b = open().binding
        tap(b.ivLike)
        waitFor { b.ivLiked.visibility == View.VISIBLE && b.ivLike.visibility == View.GONE }
        tap(b.ivLiked)
        waitFor { b.ivLike.visibility == View.VISIBLE && b.ivLiked.visibility == View.GONE }
    }

    @Test
    fun olderMessages() {
        val a = open("4", "古城来信")
        a.binding.refreshLayout.autoRefresh(0)
        // Pulling to refresh loads the rows before "4-5": indexes 0 to 4, making 25 rows in total.
        waitFor { a.rows().size == 25 }
        assertEquals("4-0", a.rows()[0].id)
        assertEquals("4-5", a.rows()[5].id)
    }

    @Test
    fun extras() {
        val a = open()
        val b = a.binding
        waitFor { b.dragModelView.text == "L2" && a.viewModel!!.roleContact.value != null }
        tap(b.dragModelView)
        assertTrue(latestToast()!!.contains("/app/ScriptModelActivity"))
        // The last field of the gift carries the intimacy value 42, which the contact must show
        // after the activity resumes.
        LiveDataBus.typedEvent(AppConfig.gift_send_success, GiftBean::class.java)
            .post(GiftBean(5, "玫瑰", "10", "99", "", "", "100", false, "42"))
        idle()
        val instr = InstrumentationRegistry.getInstrumentation()
        instr.callActivityOnResume(a)
        idle(300)
        assertTrue(latestToast()!!.contains("/app/GiftResultActivity"))
        instr.callActivityOnResume(a)
        assertEquals(42, a.viewModel!!.roleContact.value!!.intimacy)
        waitFor { a.rows().size == 2 }
        tap(b.ivTip)
        LiveDataBus.typedEvent(AppConfig.script_msg_rewrite, String::class.java).post("")
        idle()
        b.drawerView.open()
        // Each back press closes one layer in turn: the rewrite panel, then the drawer, then the
        // bottom panel. The fourth press finishes the activity.
        a.onBackPressed()
        assertEquals(View.INVISIBLE, b.llRewrite.visibility)
        a.onBackPressed()
        assertFalse(b.drawerView.isOpened())
        a.onBackPressed()
        assertEquals(View.GONE, b.llBottom.visibility)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun fadeHeights() {
        val rv = open().binding.rcv
        val cls = FadeTopRecyclerView::class.java
        // The fade height, the scroll listener and the paint are private, so the test reaches them
        // by reflection.
        val height = cls.getDeclaredField("currentFadeHeightDp").apply { isAccessible = true }
        fun h() = height.getInt(rv)
        fun scroll(dy: Int) = (cls.getDeclaredField("scrollListener").apply { isAccessible = true }
            .get(rv) as RecyclerView.OnScrollListener).onScrolled(rv, 0, dy)
        // Normal mode fades 80 dp and large mode fades 320 dp.
        assertEquals(80, h())
        rv.setFadeMode(FadeTopRecyclerView.FadeMode.MODE_LARGE)
        assertEquals(320, h())
        // detached and attached again (as in a pager): the mask and the scroll switching come back
        val parent = rv.parent as ViewGroup
        val index = parent.indexOfChild(rv)
        parent.removeView(rv)
        parent.addView(rv, index)
        assertNotNull((cls.getDeclaredField("gradientPaint").apply { isAccessible = true }.get(rv) as Paint).shader)
        // Scrolling up (negative dy) falls back to 80 dp, and scrolling down returns to the large
        // 320 dp.
        scroll(-50)
        assertEquals(80, h())
        scroll(50)
        assertEquals(320, h())
        rv.onKeyboardShow()
        scroll(-50)
        assertEquals(80, h())
        // Hiding the keyboard restores the large mode's 320 dp.
        rv.onKeyboardHide()
        assertEquals(320, h())
        rv.setFadeMode(FadeTopRecyclerView.FadeMode.MODE_NORMAL)
        assertEquals(80, h())
    }
}
