/*
 * Home-screen loads, each made through BaseViewModel.request with a call and a success block; each
 * result lands in a LiveData field or in UserManager.
 */
package com.lorsario.xiangcai.viewmodel

import androidx.lifecycle.MutableLiveData
import bus.LiveDataBus
import com.jjaa.common.basic.BaseViewModel
import com.lorsario.xiangcai.model.HomeTab
import com.lorsario.xiangcai.model.ScriptBean
import com.lorsario.xiangcai.model.UserInfo
import com.lorsario.xiangcai.model.VersionData
import com.lorsario.xiangcai.model.VitalityBean
import helper.UserManager

class LibraryViewModel : BaseViewModel() {
    val categoryGroups = MutableLiveData<List<HomeTab>>()
    val showRanking = MutableLiveData<Boolean>()
    val vitalityDetail = LiveDataBus.BusLiveData<VitalityBean>()
    val homeScripts = MutableLiveData<List<ScriptBean>>()
    val versionData = MutableLiveData<VersionData>()

    fun getHomeIndexCategory() {
        // Errors and null results both post an empty list, so the observer gets a value either
        // way.
        request({ homeCategory() }, onError = { categoryGroups.value = emptyList() }) {
            categoryGroups.value = it ?: emptyList()
        }
    }

    fun getRoleConfig() {
        // True only when the result's "ranking" entry equals true; a missing entry or any other
        // value gives false.
        request({ roleConfig() }) { showRanking.value = it?.get("ranking") == true }
    }

    fun reportFailedDomains(list: List<String>) {
        // Joined with commas, so [a, b] becomes "a,b"; the success result is ignored.
        request({ reportDomains(list.joinToString(",")) }) { }
    }

    fun getUserInfo() {
        request({ userInfo() }) { UserManager.instance.setUserInfo(it) }
    }

    fun getVersionIndex() {
        // A null result leaves the previous versionData value in place.
        request({ version() }) { data -> data?.let { versionData.value = it } }
    }

    fun getHomePopInfo(info: UserInfo, versionData: VersionData) {
        request({ homePop(info.email, versionData.ver) }) { }
    }

    fun getVitalityDetail() {
        request({ vitalityDetail() }) { data -> data?.let { vitalityDetail.setValue(it) } }
    }

    fun getHomeScripts(tabId: Int) {
        request({ homeScripts(tabId) }) { homeScripts.value = it ?: emptyList() }
    }
}
