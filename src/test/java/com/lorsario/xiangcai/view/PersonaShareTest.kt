/*
 * Follows two flows across screens. The first edits the chat persona's name and avatar from the
 * script chat and checks that the chat's view model takes the new values. The second saves a
 * shared picture into the app's pictures directory.
 */
package com.lorsario.xiangcai.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import com.alibaba.android.arouter.launcher.ARouter
import com.lorsario.xiangcai.AppTest
import com.lorsario.xiangcai.model.ScriptBean
import com.lorsario.xiangcai.model.ScriptUserInfoBean
import com.lorsario.xiangcai.utils.ARouterUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class PersonaShareTest : AppTest() {
    @Test
    fun persona() {
        ARouterUtils.jumpToScript("1", ScriptBean("1", "雨夜侦探", "简介", null, null, 0, "1"))
        val chat = startedFrom(nextStarted()!!) as ScriptTalkActivity
        waitFor { chat.viewModel!!.scriptUserInfoBean.value != null }
        ARouterUtils.toUserInfoSet("1", ScriptUserInfoBean("我", null, null), null)
        val a = startedFrom(nextStarted()!!) as UserInfoSettingActivity
        a.binding.ivAvatar.performClick()
        // The avatar tap is expected to open a content picker for a result, which the test then
        // answers itself.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val png = File(a.filesDir, "avatar.png")
        // A real 4x4 PNG is written so the returned Uri decodes into a drawable.
        png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        waitFor { a.binding.ivAvatar.drawable != null }
        a.binding.etName.setText("")
        a.saveInfo()
        assertEquals("请输入昵称", latestToast())
        a.binding.etName.setText("小明")
        // Advancing past a 500 ms debounce window lets the second save go through.
        idle(600)
        a.saveInfo()
        waitFor { a.isFinishing }
        waitFor { chat.viewModel!!.scriptUserInfoBean.value?.name == "小明" }
        // The stored avatar is expected to be exactly the picked file's Uri string.
        assertEquals(Uri.fromFile(png).toString(), chat.viewModel!!.scriptUserInfoBean.value?.avatar)
    }

    @Test
    fun sharePicture() {
        // The screen is opened by route path, with an image URL served by the StubServer.
        ARouter.getInstance().build("/app/ShareActivity").withString("url", "http://127.0.0.1:18080/img/1.png").navigation()
        val a = startedFrom(nextStarted()!!) as ShareActivity
        waitFor { a.binding.ivPic.drawable != null }
        a.binding.btnSave.performClick()
        assertEquals("保存成功", latestToast())
        val files = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!
        // single() also fails the test unless exactly one file was written.
        assertTrue(files.single().name.endsWith(".png") && files.single().length() > 0)
    }
}
