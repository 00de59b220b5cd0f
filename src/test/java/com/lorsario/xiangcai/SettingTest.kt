/*
 * Drives SettingActivity against the StubServer: its invitation flow, cache clearing, version
 * check, logout and the route each row opens. login() loads user info through ScriptTalkViewModel,
 * which is what makes UserManager see a signed-in user. tap() and confirm() wrap clicks and the
 * latest dialog's positive button.
 */
package com.lorsario.xiangcai

import android.app.AlertDialog
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import com.lorsario.xiangcai.model.VersionData
import com.lorsario.xiangcai.view.AboutUsActivity
import com.lorsario.xiangcai.view.AddInvitationCodeActivity
import com.lorsario.xiangcai.view.SettingActivity
import com.lorsario.xiangcai.viewmodel.ScriptTalkViewModel
import helper.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

class SettingTest : AppTest() {
    private fun login() {
        ScriptTalkViewModel().loadUserData()
        waitFor { UserManager.instance.getUserInfo() != null }
    }

    private fun tap(v: View) {
        // 600 ms of looper time first puts the click past a 500 ms debounce like extension.click,
        // and the idle afterwards runs whatever the click posted.
        idle(600)
        v.performClick()
        idle()
    }

    /**
     * This throws if no dialog has been shown during the test.
     */
    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    @Test
    fun accountAndInviteRow() {
        login()
        val a = launch(SettingActivity::class.java)
        val b = a.binding
        waitFor { b.f.rightText == "未填写" }
        assertEquals("demo@xiangcai.test", b.c.rightText)
        tap(b.f)
        // The intent recorded by the tap is turned into a live AddInvitationCodeActivity.
        val add = startedFrom(nextStarted()!!) as AddInvitationCodeActivity
        add.binding.etInvitationCode.setText("INVITE2")
        tap(add.binding.btnApply)
        waitFor { add.isFinishing }
        // The second launch never paused the settings screen, so its resume is driven by hand. The
        // test expects the new code to show up after it.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a)
        waitFor { b.f.rightText == "INVITE2" }
        // With a code already set, the same tap is expected only to toast.
        tap(b.f)
        assertEquals("邀请码已填写", latestToast())
    }

    @Test
    fun clearCache() {
        // A 4096-byte file gives the cache something to clear and a size that must change.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "junk").apply { writeBytes(ByteArray(4096)) }
        val b = launch(SettingActivity::class.java).binding
        waitFor { !b.b.rightText.isNullOrEmpty() }
        val before = b.b.rightText
        tap(b.b)
        confirm()
        waitFor { b.b.rightText != before }
        assertFalse(file.exists())
    }

    @Test
    fun versionCheck() {
        val b = launch(SettingActivity::class.java).binding
        // When the server reports the app's own version, no dialog may appear; 1.5.0 must then
        // show one whose title names it.
        server.version = "1.3.9"
        tap(b.h)
        waitFor { latestToast() == "当前已是最新版本" }
        // This is null because no dialog has been shown so far in this test.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        server.version = "1.5.0"
        tap(b.h)
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.contains("1.5.0"))
    }

    @Test
    fun needUpdateShowComparesVersions() {
        // The cases put the threshold just above 1.3.9, the version AboutUsTest expects on screen.
        // Only 1.4.0 asks for an update.
        assertTrue(VersionData("1.4.0", "", 0).needUpdateShow(false))
        assertFalse(VersionData("1.3.9", "", 0).needUpdateShow(false))
        assertFalse(VersionData("1.3.8", "", 0).needUpdateShow(false))
    }

    @Test
    fun logout() {
        login()
        val a = launch(SettingActivity::class.java)
        tap(a.binding.j)
        confirm()
        waitFor { UserManager.instance.getUserInfo() == null }
        waitFor { a.viewModel?.loginOutSuccess?.value == true }
    }

    @Test
    fun otherRows() {
        val b = launch(SettingActivity::class.java).binding
        // Without a signed-in user, this tap is expected to toast the login route.
        tap(b.d)
        assertTrue(latestToast()!!.contains("/app/LoginActivity"))
        login()
        // Each pair is a row and the screen name its tap should toast once the user is signed in.
        for ((row, path) in listOf(b.d to "FeedBackActivity", b.e to "UserReportActivity", b.g to "CancellationActivity", b.c to "LoginActivity")) {
            tap(row)
            assertTrue(latestToast()!!.contains("/app/$path"))
        }
        tap(b.a)
        // This row starts its screen with a plain intent, so it is read from the started-activity
        // queue rather than from a toast.
        assertEquals(AboutUsActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
