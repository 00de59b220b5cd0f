/*
 * Runs a settings screen that shows the user's email and invite code, checks for app updates, and
 * shows and clears the cache size. Results come back through LiveData observers that are
 * registered in observeViewModel. Each clickable binding view either opens another route, opens a
 * dialog, or calls the view model. Logout and cache clearing both ask for confirmation in a
 * ConfirmDialog first.
 */
package com.lorsario.xiangcai.view

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.lorsario.xiangcai.BaseAppBVMActivity
import com.lorsario.xiangcai.databinding.ActivitySettingBinding
import com.lorsario.xiangcai.exts.observeUserInfo
import com.lorsario.xiangcai.utils.ARouterUtils
import com.lorsario.xiangcai.viewmodel.SettingViewModel
import com.lorsario.xiangcai.widget.dialog.UpdateDialog
import extensions.click
import extensions.observeNonNull
import dialog.ConfirmDialog
import dialog.ConfirmDialogListener
import cache.CacheUtils
import helper.ToastHelper
import helper.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import toast.ToastUtil

@Route(path = "/app/SettingActivity")
class SettingActivity : BaseAppBVMActivity<ActivitySettingBinding, SettingViewModel>(
    ActivitySettingBinding::inflate){
    override fun initData() {}

    override fun observeViewModel() {
        observeUserInfo {
            binding.c.setRightText(it?.email)
        }
        viewModel?.inviteBean?.observe(this) {
            // A null bean and an empty code both lead to the 未填写 placeholder. The click handler on
            // binding.f checks for that exact text.
            if (!it?.invite_code.isNullOrEmpty()){
                binding.f.setRightDrawable(null)
                binding.f.setRightText(it?.invite_code ?: "未填写")
            } else {
                binding.f.setRightText("未填写")
            }

        }
        viewModel?.loginOutSuccess?.observe(this) { }
        viewModel?.versionData?.observeNonNull(this){
            // needUpdateShow(false) decides between showing the update dialog and showing a toast.
            // Only a forcedupdate value of 1 makes the update forced.
            if(it.needUpdateShow(false)){
                UpdateDialog.Builder(this)
                    .setDownloadUrl(it.download)
                    .setApkVersion(it.ver)
                    .setForceUpdate(it.forcedupdate==1)
                    .show()
            }else{
                ToastUtil.show("当前已是最新版本")
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

        binding.g.click {
            ARouter.getInstance()
                .build("/app/CancellationActivity")
                .navigation()
        }

        binding.h.click {
            viewModel?.getVersionIndex()
        }

        binding.a.click {
            ARouterUtils.jump("/app/AboutUsActivity")
        }

        binding.f.click {
            // The placeholder text written by the invite observer is the only thing checked here.
            // If the string is changed in one place but not the other, the wrong branch will run.
            if("未填写"==binding.f.rightText){
                ARouterUtils.jumpToNeedLogin("/app/AddInvitationCodeActivity")
            }else{
                ToastHelper.show("邀请码已填写")
            }
        }

        binding.d.click {
            ARouterUtils.jumpToNeedLogin("/app/FeedBackActivity")
        }

        binding.e.click {
            ARouterUtils.jumpToNeedLogin("/app/UserReportActivity")
        }

        binding.j.click {
            ConfirmDialog(this@SettingActivity)
                .title("温馨提示")
                .message("确定要退出登录吗？")
                .listener(object : ConfirmDialogListener {
                    override fun onClickEnsure() {
                        viewModel?.logout()
                        }
                    override fun onClickCancel() {
                    }
                }).show()
        }

        binding.c.click {
            ARouterUtils.updateLoginState(true)
        }
        // This fills in the email right away, before the user-info observer delivers a value.
        binding.c.setRightText(UserManager.instance.getUserInfo()?.email)
        // lifecycleScope runs on the main thread, so the size is read on Dispatchers.IO and
        // written to the view back on main.
        lifecycleScope.launch {
            val textCache = withContext(Dispatchers.IO) {
                CacheUtils.getCacheSize(this@SettingActivity)

            }
            binding.b.setRightText(textCache)
        }
        binding.b.click {

            ConfirmDialog(this@SettingActivity)
                .title("清除缓存")
                .message("确定要清除缓存吗？")
                .listener(object : ConfirmDialogListener {
                    override fun onClickEnsure() {
                        // Glide's clearDiskCache must not run on the main thread, so it runs on IO
                        // together with the app cache. clearMemory must run on main, so it waits
                        // until both disk clears have finished.
                        lifecycleScope.launch(Dispatchers.IO) {
                            CacheUtils.clearCache(this@SettingActivity)
                            Glide.get(this@SettingActivity).clearDiskCache()
                            withContext(Dispatchers.Main) {
                                // 更新 UI
                                Glide.get(this@SettingActivity).clearMemory()
                                binding.b.setRightText(CacheUtils.getCacheSize(this@SettingActivity))
                            }
                        }
                    }

                    override fun onClickCancel() {
                    }
                }).show()
        }
    }

    override fun createViewModel(): SettingViewModel {
        return SettingViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Fetching again on every resume refreshes the invite code after the user returns from
        // another screen.
        viewModel?.getInviteInfo()
    }

}
