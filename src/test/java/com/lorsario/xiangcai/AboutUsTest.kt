/*
 * Checks the about screen's version label. It then checks that six logo taps, each 600 ms apart so
 * none falls inside a 500 ms debounce window, show the build string in the title bar and a
 * test-build toast.
 */
package com.lorsario.xiangcai

import android.widget.TextView
import androidx.core.view.children
import com.lorsario.xiangcai.view.AboutUsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AboutUsTest : AppTest() {
    @Test
    fun sixLogoTapsShowVersionAndHost() {
        val b = launch(AboutUsActivity::class.java).binding
        assertEquals("v1.3.9", b.ivVersionTitle.text.toString())
        repeat(6) { idle(600); b.ivLogo.performClick() }
        assertTrue(b.titleBar.children.any { (it as? TextView)?.text == "1.3.9-04081007" })
        assertEquals("是测试包http://127.0.0.1:18080/", latestToast())
    }
}
