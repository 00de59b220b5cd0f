/*
 * Submits an invite code through request and posts the result, which may be null, to inviteBean
 * for observers.
 */
package com.lorsario.xiangcai.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jjaa.common.basic.BaseViewModel
import com.lorsario.xiangcai.model.InviteBean

class InviteFriendsViewModel : BaseViewModel() {
    val inviteBean = MutableLiveData<InviteBean?>()

    fun submitInviteCode(code: String) {
        request({ submitInvite(code) }) { inviteBean.value = it }
    }
}
