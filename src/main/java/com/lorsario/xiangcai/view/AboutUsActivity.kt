/*
 * Shows the about screen and uses a click counter on the logo to reveal build details. On a test
 * build it toasts the host from BaseUrlConstants, and on any build it puts the version name plus a
 * fixed suffix into the title bar.
 */
package com.lorsario.xiangcai.view

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.jjaa.common.basic.BaseViewModel
import com.jjaa.common.net.BaseUrlConstants
import com.lorsario.xiangcai.BaseAppBVMActivity
import com.lorsario.xiangcai.databinding.ActivityAboutUsBinding
import com.lorsario.xiangcai.utils.AppInfoHelper
import config.BuildConfigHelper
import ext.singleClick

@Route(path = "/app/AboutUsActivity")
class AboutUsActivity : BaseAppBVMActivity<ActivityAboutUsBinding, BaseViewModel>(ActivityAboutUsBinding::inflate) {

    var mClickCount = 0

    override fun initData() {
    }

    override fun observeData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        binding.ivVersionTitle.setText("v1.3.9")
        binding.rlServiceCenter.singleClick { }//服务中心
        binding.rlPrivacyPolicy.singleClick { } //隐私政策
        // 连续点击Logo超过5次后显示版本信息
        binding.ivLogo.singleClick {
            // The count is checked after it is incremented, so the sixth click is the first one to
            // pass. Resetting it to 0 means the next reveal needs six more clicks.
            ++mClickCount
            if (mClickCount>5) {
                mClickCount = 0
                if(BuildConfigHelper.isTestBuild()) {
                    ToastUtils.showShort("是测试包"+ BaseUrlConstants.getHost(1))
                }
                val text = AppInfoHelper.getVersionName(this) + "-04081007"
                binding.titleBar.setTitle(text)

            }
        }
    }

    override fun createViewModel(): BaseViewModel {
        return BaseViewModel()
    }

}
