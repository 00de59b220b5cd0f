/*
 * Holds one script chat. chatList is an in-memory list changed directly by addUserMessage and
 * revokeMessage, while server results arrive on LiveData fields and some on LiveDataBus events.
 * requestReply reports progress through refreshState, storing the reply in msgReplayBean and
 * sendMsgReplay before posting 2 so observers read fresh values. loadHistory pages backwards,
 * using the oldest message in chatList as the cursor.
 */
package com.lorsario.xiangcai.viewmodel

import androidx.lifecycle.MutableLiveData
import bus.LiveDataBus
import com.jjaa.common.basic.BaseViewModel
import com.lorsario.xiangcai.model.IntimacyStageBean
import com.lorsario.xiangcai.model.MsgBean
import com.lorsario.xiangcai.model.ScripLikeBean
import com.lorsario.xiangcai.model.ScriptUserInfoBean
import config.AppConfig
import helper.UserManager
import java.util.UUID

class ScriptTalkViewModel : BaseViewModel() {
    /** 适配器持有的消息列表 */
    val chatList = ArrayList<MsgBean>()
    val scriptLike = MutableLiveData<Boolean?>()
    val roleContact = MutableLiveData<IntimacyStageBean?>()
    val scriptTipList = MutableLiveData<List<String>?>()
    val scriptUserInfoBean = MutableLiveData<ScriptUserInfoBean?>()
    /** 首页和更早的消息，由页面插到 chatList 前面 */
    val historyChatList = MutableLiveData<List<MsgBean>?>()
    /** 1 等待回复，2 回复在 msgReplayBean / sendMsgReplay 中，0 失败 */
    val refreshState = MutableLiveData<Int>()
    var msgReplayBean: MsgBean? = null
    var sendMsgReplay: String? = null
    /**
     * Remembers whether the latest reply request came from typed input.
     */
    var userInput = false
    val rewriteState = MutableLiveData<Int>()
    val rebuildBean = MutableLiveData<MsgBean?>()
    val clearState = MutableLiveData<Boolean>()
    val saveState = MutableLiveData<Boolean>()

    fun loadUserData(show: Boolean = false, callback: (() -> Unit)? = null) {
        request({ userInfo() }) {
            UserManager.instance.setUserInfo(it)
            callback?.invoke()
        }
    }

    fun refreshScript(id: String?) {
        request({ scriptUser(id) }) { scriptUserInfoBean.value = it }
    }

    fun loadIntimacyStage(id: String?, show: Boolean = false, callback: ((IntimacyStageBean) -> Unit)? = null) {
        request({ scriptContact(id) }) { data ->
            roleContact.value = data
            // roleContact is posted even when null; the callback runs only with a non-null stage.
            data?.let { callback?.invoke(it) }
        }
    }

    fun loadScriptData(id: String?, show: Boolean) {
        request({ scriptChat(id, null) }) { historyChatList.value = it ?: emptyList() }
    }

    fun loadScriptInfo(id: String?) {
        request({ scriptInfo(id) }) { scriptLike.value = it?.follow == 1 }
    }

    fun loadHistory(id: String?) {
        // The oldest loaded message id is the cursor; with an empty chatList it is null, the same
        // as the first page. Errors post null, unlike the empty list posted for no results.
        request({ scriptChat(id, chatList.firstOrNull()?.id) }, onError = { historyChatList.value = null }) {
            historyChatList.value = it ?: emptyList()
        }
    }

    fun addUserMessage(msg: String) {
        // A random UUID is the local id, and role 0 marks the user.
        chatList.add(MsgBean(UUID.randomUUID().toString(), 0, msg, 0))
    }

    fun requestReply(id: String?, msg: String?, userInput: Boolean) {
        this.userInput = userInput
        refreshState.value = 1
        // Example: refresh passes msg null, so msgId is null; when text is sent, the newest user
        // message's id goes with it.
        val msgId = if (msg != null) chatList.lastOrNull { it.role == 0 }?.id else null
        request({ send(id, msg, msgId) }, onError = { refreshState.value = 0 }) {
            msgReplayBean = it
            sendMsgReplay = it?.msg
            refreshState.value = 2
        }
    }

    /** 不带用户文字，让角色继续回复 */
    fun refresh(id: String?, fromSend: Boolean) {
        requestReply(id, null, false)
    }

    fun updateIntimacy(v: Int) {
        // Changes the held object in place without posting, so observers are not notified; nothing
        // happens while roleContact is null.
        roleContact.value?.intimacy = v
    }

    fun loadReplyTips(lastMsg: String?) {
        request({ tips(lastMsg) }, onError = { scriptTipList.value = null }) { scriptTipList.value = it }
    }

    fun rewriteMessage(msgId: String, text: String) {
        request({ rewrite(msgId, text) }) { rewriteState.value = 1 }
    }

    /** 服务端删掉最后的回复，返回要重发的用户消息，或 msg 为空的回复（重新请求回复） */
    fun rebuildMessage(id: String?, msgId: String, bean: MsgBean) {
        // A null result falls back to a copy of bean with msg null, which marks a reply to request
        // again.
        request({ rebuild(id, msgId) }) { rebuildBean.value = it ?: bean.copy(msg = null) }
    }

    fun revokeMessage(id: String?, msgId: String) {
        request({ revoke(id, msgId) }) {
            val index = chatList.indexOfFirst { it.id == msgId }
            // Example: revoking the third of five messages leaves the first two, then the id is
            // posted on the revoke event.
            if (index >= 0) chatList.subList(index, chatList.size).clear()
            LiveDataBus.typedEvent(AppConfig.script_msg_revoke, String::class.java).post(msgId)
        }
    }

    fun clearHistory(id: String?) {
        request({ clear(id) }) { clearState.value = true }
    }

    fun likeScript(id: String?, like: Boolean) {
        request({ this.like(id, like) }) {
            LiveDataBus.typedEvent(AppConfig.script_script_like_refresh, ScripLikeBean::class.java)
                .post(ScripLikeBean(id, like))
        }
    }

    fun saveUserInfo(id: String?, name: String, avatar: String?) {
        request({ saveScriptUser(id, name, avatar) }) {
            saveState.value = true
            // Posts the script id, or an empty string when it is null, after saveState is set.
            LiveDataBus.event(AppConfig.script_user_info_refresh).post(id ?: "")
        }
    }
}
