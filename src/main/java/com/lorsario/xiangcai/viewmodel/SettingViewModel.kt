/*
 * Settings-screen requests for invite info, version and logout, each publishing its result to a
 * LiveData field.
 */
package com.lorsario.xiangcai.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jjaa.common.basic.BaseViewModel
import com.lorsario.xiangcai.model.InviteBean
import com.lorsario.xiangcai.model.VersionData
import helper.UserManager

class SettingViewModel : BaseViewModel() {
    val inviteBean = MutableLiveData<InviteBean?>()
    val versionData = MutableLiveData<VersionData>()
    val loginOutSuccess = MutableLiveData<Boolean>()

    fun getInviteInfo() {
        request({ inviteInfo() }) { inviteBean.value = it }
    }

    fun getVersionIndex() {
        request({ version() }) { data -> data?.let { versionData.value = it } }
    }

    fun logout() {
        request({ logout() }) {
            // UserManager is cleared before loginOutSuccess is posted, so observers already see it
            // cleared.
            UserManager.instance.clear()
            loginOutSuccess.value = true
        }
    }
}
