/*
 * Edits the user's persona for one script. The scriptId, name and avatar extras fill the screen,
 * tapping the avatar opens the system image picker, and save sends the name and avatar to
 * ScriptTalkViewModel.saveUserInfo. Both click handlers run through AndroidAopJoinPoint objects
 * that are built on first use and target the matching suffixed method below. A picked image
 * replaces avatar in onActivityResult, and the page finishes once saveState turns true.
 */
package com.lorsario.xiangcai.view

import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint
import com.lorsario.xiangcai.BaseAppBVMActivity
import com.lorsario.xiangcai.aop.annotations.SingleClick
import com.lorsario.xiangcai.databinding.ActivityUserInfoSettingBinding
import com.lorsario.xiangcai.viewmodel.ScriptTalkViewModel
import extension.click
import utils.ToastUtils

/**
 * 聊天中的用户人设：头像与昵称
 */
@Route(path = "/app/UserInfoSettingActivity")
class UserInfoSettingActivity :
    BaseAppBVMActivity<ActivityUserInfoSettingBinding, ScriptTalkViewModel>(ActivityUserInfoSettingBinding::inflate) {

    /**
     * Read on first use without locking; it stays null if the extra is missing and is passed on as
     * null.
     */
    private val scriptId by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra("scriptId") }

    /** 当前头像地址：传入的，或刚选中的图片 uri */
    private var avatar: String? = null

    /**
     * Each join point field is volatile for the double-checked creation in its click method.
     */
    @Volatile
    private var selectImageAopInvoker: AndroidAopJoinPoint? = null

    @Volatile
    private var saveInfoAopInvoker: AndroidAopJoinPoint? = null

    override fun createViewModel(): ScriptTalkViewModel {
        return ScriptTalkViewModel()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Starts as the passed URL and is replaced only by a successful pick, so saving without
        // picking keeps the original avatar.
        avatar = intent.getStringExtra("avatar")
        binding.etName.setText(intent.getStringExtra("name"))
        Glide.with(this).load(avatar).into(binding.ivAvatar)
        binding.ivAvatar.click { selectImage() }
        binding.btnSave.click { saveInfo() }
    }

    override fun initData() {
    }

    override fun observeData() {
        viewModel?.saveState?.observe(this) {
            // Only a true value closes the page; saveUserInfo sets it to true in its result block.
            if (it) finish()
        }
    }

    @SingleClick
    fun selectImage() {
        if (selectImageAopInvoker == null) {
            synchronized(this) {
                if (selectImageAopInvoker == null) {
                    selectImageAopInvoker = AndroidAopJoinPoint(
                        "com_lorsario_xiangcai_view_UserInfoSettingActivity\$InvokeSelectImage",
                        UserInfoSettingActivity::class.java,
                        "selectImage",
                        "selectImage\$\$505796e56ab390a0e557d2480e0835fb\$\$AndroidAOP",
                        false,
                        this
                    ).apply {
                        setCutMatchClassNames(emptyArray())
                        setArgClasses(emptyArray())
                        setParamNames(emptyArray())
                        setReturnClass(Void.TYPE)
                        // Same pattern as saveInfo: the join point is built once under the lock,
                        // then each tap calls joinPointExecute.
                        setInvokeMethod(UserInfoSelectImageInvoker(), false)
                    }
                }
            }
        }
        selectImageAopInvoker?.joinPointExecute(arrayOf(), null)
    }

    @SingleClick
    fun saveInfo() {
        if (saveInfoAopInvoker == null) {
            synchronized(this) {
                if (saveInfoAopInvoker == null) {
                    saveInfoAopInvoker = AndroidAopJoinPoint(
                        "com_lorsario_xiangcai_view_UserInfoSettingActivity\$InvokeSaveInfo",
                        UserInfoSettingActivity::class.java,
                        "saveInfo",
                        "saveInfo\$\$505796e56ab390a0e557d2480e0835fb\$\$AndroidAOP",
                        false,
                        this
                    ).apply {
                        setCutMatchClassNames(emptyArray())
                        setArgClasses(emptyArray())
                        setParamNames(emptyArray())
                        setReturnClass(Void.TYPE)
                        setInvokeMethod(UserInfoSaveInfoInvoker(), false)
                    }
                }
            }
        }
        saveInfoAopInvoker?.joinPointExecute(arrayOf(), null)
    }

    fun `selectImage$$505796e56ab390a0e557d2480e0835fb$$AndroidAOP`() {
        // REQUEST_IMAGE ties this launch to the check in onActivityResult.
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE)
    }

    fun `saveInfo$$505796e56ab390a0e557d2480e0835fb$$AndroidAOP`() {
        val name = binding.etName.text.toString()
        // The text is not trimmed, so a name of only spaces passes this check.
        if (name.isEmpty()) {
            ToastUtils.show("请输入昵称")
            return
        }
        // avatar may be the original URL string or a content URI string from the picker.
        viewModel?.saveUserInfo(scriptId, name, avatar)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick or a different request code leaves avatar and the shown image
        // unchanged.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && uri != null) {
            avatar = uri.toString()
            Glide.with(this).load(uri).into(binding.ivAvatar)
        }
    }

    companion object {
        private const val REQUEST_IMAGE = 1001
    }
}
