/*
 * The base for Robolectric tests. Before each test it starts a StubServer on port 18080, clears
 * the signed-in user and points requests at the first configured domain. After each test it
 * destroys every activity it launched, newest first, then stops the server and tears down ARouter.
 * Helpers drive the paused main looper and read toasts and started activities.
 */
package com.lorsario.xiangcai

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import api.ApiConfig
import com.alibaba.android.arouter.launcher.ARouter
import com.lorsario.xiangcai.server.StubServer
import helper.UserManager
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.net.BindException
import java.time.Duration

/** Shared base of the app's tests: a fresh stand-in server per test, launched activities destroyed afterwards. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Holds every controller created by launch, so tearDown can destroy activities the test left
     * running.
     */
    private val controllers = ArrayList<ActivityController<out Activity>>()
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer(18080)
        // another test run on this machine may hold the port: wait for it to be free
        val end = System.currentTimeMillis() + 180_000
        // The server start is retried every 50 ms for up to 180 s, after which the BindException
        // fails the test.
        while (true) {
            try {
                server.start()
                break
            } catch (e: BindException) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(50)
            }
        }
        UserManager.instance.clear()
        // This makes each test start from the first domain, whatever URL an earlier test switched
        // to.
        ApiConfig.setRequestUrl(ApiConfig.getDomains().first())
    }

    @After
    fun tearDown() {
        // Reversed so later screens go down before the ones that started them. Each step is
        // wrapped so that a failing callback does not stop the remaining ones or the server
        // shutdown.
        controllers.reversed().forEach {
            runCatching { it.pause() }
            runCatching { it.stop() }
            runCatching { it.destroy() }
        }
        controllers.clear()
        server.stop()
        ARouter.getInstance().destroy()
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent)
        // The controller is registered before setup, so an activity that throws during creation is
        // still torn down.
        controllers.add(controller)
        return controller.setup().get()
    }

    @Suppress("UNCHECKED_CAST")
    fun startedFrom(intent: Intent): Activity =
        launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)

    fun idle(ms: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        // Given a duration, the looper clock advances and every task due within it runs. With no
        // duration, only tasks already due run.
        if (ms > 0) looper.idleFor(Duration.ofMillis(ms)) else looper.idle()
    }

    /** Runs the main looper (its clock advancing about as fast as real time) until [cond] holds. */
    fun waitFor(timeoutMs: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Each round advances the looper 10 ms and then sleeps 10 ms of real time, which lets
            // network replies from other threads arrive. The default timeout is 5000 ms.
            idle(10)
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("condition not met within $timeoutMs ms")
            Thread.sleep(10)
        }
    }

    /**
     * Returns null when no toast was shown. Otherwise it returns the text given to makeText, or
     * the message view's text for a toast built around a custom view.
     */
    fun latestToast(): String? = ShadowToast.getLatestToast()?.let {
        ShadowToast.getTextOfLatestToast()?.toString()
            ?: it.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    /**
     * Each call removes and returns the next recorded start, so two calls see two different
     * intents.
     */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
}
