/*
 * Collects an invitation code and rejects empty input with a toast. Any other input goes to the
 * view model, and the screen closes once the view model's inviteBean delivers a value.
 */
package com.lorsario.xiangcai.view

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.lorsario.xiangcai.BaseAppBVMActivity
import com.lorsario.xiangcai.databinding.ActivityAddInvitationCodeBinding
import com.lorsario.xiangcai.viewmodel.InviteFriendsViewModel
import ext.singleClick
import toast.ToastHelper

/**
 *  填写邀请码页面
 */
@Route(path = "/app/AddInvitationCodeActivity")
class AddInvitationCodeActivity : BaseAppBVMActivity<ActivityAddInvitationCodeBinding, InviteFriendsViewModel>(ActivityAddInvitationCodeBinding::inflate) {


    override fun initData() {
    }

    override fun observeData() {
        // Any delivered value finishes the activity, whatever its content, since nothing here
        // inspects it.
        viewModel?.inviteBean?.observe(this) {
            finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        binding.btnApply.singleClick {
            val text = binding.etInvitationCode.text
            if (text.isNullOrEmpty()) {
                ToastHelper.show("请输入邀请码")
            }else {
                // Because of the safe call, the code is not submitted when viewModel is null, and
                // nothing reports this.
                viewModel?.submitInviteCode(text.toString())
            }
        }

    }

    override fun createViewModel(): InviteFriendsViewModel {
        return InviteFriendsViewModel()
    }

}
