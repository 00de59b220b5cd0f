/*
 * Starts the StubServer and MainActivity under Robolectric with native graphics and waits until
 * the tab row has children. It then gives the first page about a second more of looper and real
 * time, prints the tab labels and draws the whole window into a PNG under target/screens. It stops
 * the server and tears down ARouter itself, since it does not extend AppTest.
 */
package com.lorsario.xiangcai

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper.getMainLooper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.alibaba.android.arouter.launcher.ARouter
import com.lorsario.xiangcai.server.StubServer
import com.lorsario.xiangcai.view.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The start command (`mvn -q test -Dtest=AppStart`): the app on the stand-in server, its home tabs and a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val server = StubServer(18080).apply { start() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<LinearLayout>(R.id.f)
        val end = System.currentTimeMillis() + 10_000
        // This polls for up to 10 s of real time. Each round advances the looper 50 ms and sleeps
        // 20 ms, so the looper clock runs ahead of real time. If tabs never appear, the loop just
        // ends and the test goes on with an empty row.
        while (tabs.childCount == 0 && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        repeat(20) { // let the first page's pictures arrive
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        // Each child is cast to TextView, so any other child type would throw here.
        println("tabs: " + tabs.children.map { (it as TextView).text }.joinToString(", "))

        val root = activity.window.decorView
        // The bitmap is sized from the laid-out decor view. NATIVE graphics mode is what makes
        // draw produce real pixels.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // mkdirs creates target/screens on the first run, and the PNG is overwritten on each later
        // run.
        val out = File("target/screens/main.png").apply { parentFile.mkdirs() }
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
        server.stop()
        ARouter.getInstance().destroy()
    }
}
