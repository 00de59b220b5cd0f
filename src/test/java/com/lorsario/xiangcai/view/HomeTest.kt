package com.lorsario.xiangcai.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import api.ApiConfig
import com.lorsario.xiangcai.AppTest
import com.lorsario.xiangcai.view.fragment.HomeImageFragment
import com.lorsario.xiangcai.view.fragment.LibraryFragment
import helper.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

class HomeTest : AppTest() {
    private fun MainActivity.library() = supportFragmentManager.fragments.filterIsInstance<LibraryFragment>().single()

    @Test
    fun libraryTabs() {
        // a dead request URL: categories fail (empty list), the domain check then switches to the reachable one
        ApiConfig.setRequestUrl("http://127.0.0.1:1/")
        val main = launch(MainActivity::class.java)
        val lib = main.library()
        val b = lib.binding!!
        waitFor { b.b.visibility == View.VISIBLE }
        assertTrue(b.d.autoRefresh())
        waitFor { b.f.childCount == 2 }
        assertEquals("http://127.0.0.1:18080/", ApiConfig.requestUrl)
        assertEquals(listOf("热门", "恋爱"), (0 until 2).map { (b.f.getChildAt(it) as TextView).text.toString() })
        assertEquals(2, b.g.adapter!!.itemCount)
        assertEquals(View.INVISIBLE, b.b.visibility)
        // the stand-in server keeps the last report privately
        val server = AppTest::class.java.getDeclaredField("server").apply { isAccessible = true }.get(this)
        val reported = server.javaClass.getDeclaredField("reported").apply { isAccessible = true }
        waitFor { reported.get(server) == listOf("http://127.0.0.1:1/") }
        // base_url_refresh reloads the user info
        waitFor { UserManager.instance.getUserInfo() != null }
        b.c.performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        b.f.getChildAt(1).performClick()
        idle()
        assertEquals(1, b.g.currentItem)
        // a recreated home screen doesn't bring the dialog back by itself
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        main.recreate()
        idle()
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // role config came while the URL was dead: a fresh start shows the ranking button
        val a = launch(MainActivity::class.java).library().binding!!.a
        waitFor { a.visibility == View.VISIBLE }
        // with the URL reachable at start, user info reloaded after the domain check asks for the home pop-up
        val popped = server.javaClass.getDeclaredField("popped").apply { isAccessible = true }
        waitFor { popped.get(server) == "1.4.0" }
        a.performClick()
        val web = nextStarted()!!
        assertEquals("com.jjaa.common.web.WebViewActivity", web.component!!.className)
        assertTrue(web.getStringExtra("url")!!.endsWith("ranking"))
    }

    @Test
    fun tabScripts() {
        val main = launch(MainActivity::class.java)
        waitFor { main.supportFragmentManager.fragments.any { it is HomeImageFragment } }
        val page = main.supportFragmentManager.fragments.filterIsInstance<HomeImageFragment>().first()
        val rv = page.binding!!.rv
        waitFor { rv.childCount == 2 }
        assertEquals("雨夜侦探", ((rv.getChildAt(0) as ViewGroup).getChildAt(1) as TextView).text.toString())
        rv.getChildAt(0).performClick()
        val chat = nextStarted()!!
        assertEquals(ScriptTalkActivity::class.java.name, chat.component!!.className)
        assertEquals("1", chat.getStringExtra("scriptId"))
    }
}
