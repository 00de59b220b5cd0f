/*
 * Adapter for the chat list that builds each row in code: user messages (view type 0) sit at the
 * end with an avatar, and other roles sit at the start. setData keeps the caller's list object,
 * and addReply, removeItem and setRewriteLastMsg change that same list in place. A new reply is
 * revealed by a coroutine on the given scope, which raises typedCount and rebinds the row.
 * onBindViewHolder shows only that many characters for typingBean. Row buttons call the callbacks
 * registered through the setters or post on LiveDataBus.
 */
package com.lorsario.xiangcai.view.adapter

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bus.LiveDataBus
import com.lorsario.xiangcai.model.MsgBean
import com.lorsario.xiangcai.model.ScriptUserInfoBean
import com.lorsario.xiangcai.view.RevokeMessageAction
import com.lorsario.xiangcai.view.ScriptTalkActivity
import config.AppConfig
import imageloader.loadImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import utils.DensityUtils

/**
 * 聊天消息列表：用户消息（role 0）与角色消息（role 1）。列表即 ViewModel 的 chatList；
 * 角色回复逐字显示，最后一条角色消息带操作按钮。
 */
class TalkMsgAdapter(
    private val activity: ScriptTalkActivity,
    private val scope: CoroutineScope
) : RecyclerView.Adapter<TalkMsgAdapter.Holder>() {

    /**
     * avatar is null for non-user rows; actions holds the per-row buttons, rebuilt on each bind.
     */
    class Holder(
        row: LinearLayout,
        val text: TextView,
        val avatar: ImageView?,
        val actions: LinearLayout
    ) : RecyclerView.ViewHolder(row)

    /**
     * Null until setData; most methods return early while it is null.
     */
    private var list: ArrayList<MsgBean>? = null
    private var userInfo: ScriptUserInfoBean? = null
    private var nextScriptClick: (() -> Unit)? = null
    private var maskLayerListener: ((Boolean) -> Unit)? = null
    private var userInfoSetClick: (() -> Unit)? = null
    private var errorReSend: ((String) -> Unit)? = null
    private var introClick: (() -> Unit)? = null

    /** 正在逐字显示的回复及已显示的字数 */
    private var typingBean: MsgBean? = null
    private var typedCount = 0
    private var typingJob: Job? = null

    /** 没有得到回复的用户消息，显示重发 */
    private var failedId: String? = null
    /**
     * Makes onHistoryInserted act only on its first call for this adapter.
     */
    private var historyShown = false

    val lastBean: MsgBean? get() = list?.lastOrNull()

    val lastMsg: String get() = lastBean?.msg ?: ""

    fun setData(data: ArrayList<MsgBean>?) {
        list = data
        notifyDataSetChanged()
    }

    fun setUserInfo(info: ScriptUserInfoBean?) {
        userInfo = info
        // Reports true when a user background is set; only a listener registered beforehand
        // receives it.
        maskLayerListener?.invoke(!info?.userBg.isNullOrEmpty())
        notifyDataSetChanged()
    }

    fun setNextScriptClick(block: () -> Unit) {
        nextScriptClick = block
    }

    fun setMaskLayerListener(block: (Boolean) -> Unit) {
        maskLayerListener = block
    }

    fun setUserInfoSetClick(block: () -> Unit) {
        userInfoSetClick = block
    }

    fun setErrorReSend(block: (String) -> Unit) {
        errorReSend = block
    }

    fun setIntroClick(block: () -> Unit) {
        introClick = block
    }

    /** 回复加载中或逐字显示中时不允许再发送 */
    fun checkUnlocked(loading: Boolean) = !loading && typingBean == null

    /** 追加角色回复并逐字显示 */
    fun addReply(rcv: RecyclerView, bean: MsgBean?) {
        val data = list ?: return
        if (bean == null) return
        // Finishing any earlier reply first means only one bean is typed at a time.
        stopPlaying()
        failedId = null
        data.add(bean)
        notifyDataSetChanged()
        val text = bean.msg ?: ""
        typingBean = bean
        typedCount = 0
        typingJob = scope.launch {
            // Example: a 10-character reply shows 3, 6, 9, then 10 characters, one step every 30
            // ms; an empty reply skips the loop.
            while (typedCount < text.length) {
                delay(30)
                typedCount = minOf(text.length, typedCount + 3)
                notifyRow(bean)
                rcv.scrollToPosition(itemCount)
            }
            // Clearing typingBean releases the lock seen by checkUnlocked, and the rebind shows
            // the full text.
            typingBean = null
            notifyRow(bean)
        }
    }

    /** 结束逐字显示，整段显示 */
    fun stopPlaying() {
        // Cancelling at delay stops the loop before its tail runs, so typingBean is cleared here
        // instead.
        typingJob?.cancel()
        typingJob = null
        val bean = typingBean ?: return
        typingBean = null
        notifyRow(bean)
    }

    /** 移除该消息及其后的所有消息 */
    fun removeItem(bean: MsgBean) {
        val data = list ?: return
        // Matched by id. Example: with 5 messages and the id at index 2, indexes 2 to 4 are
        // removed.
        val index = data.indexOfFirst { it.id == bean.id }
        if (index < 0) return
        // Stopped first because the typing bean may be among the removed rows.
        stopPlaying()
        data.subList(index, data.size).clear()
        notifyDataSetChanged()
    }

    /** 最后一条用户消息没有得到回复：显示重发 */
    fun refreshLastUserMessage() {
        // Null when there is no user message, which hides every resend button.
        failedId = list?.lastOrNull { it.role == 0 }?.id
        notifyDataSetChanged()
    }

    fun setRewriteLastMsg(content: String) {
        val data = list ?: return
        val last = data.lastOrNull() ?: return
        // A new object replaces the old one, so identity lookups in notifyRow no longer match the
        // previous bean.
        data[data.lastIndex] = MsgBean(last.id, last.role, content, last.intimacy)
        notifyItemChanged(data.lastIndex)
    }

    /** 首页历史到达后滚到最新一条 */
    fun onHistoryInserted() {
        if (historyShown) return
        historyShown = true
        ScriptTalkActivity.scrollToBottomBridge(activity)
    }

    private fun notifyRow(bean: MsgBean) {
        // Matches by identity, not id, since the typing job holds the exact bean it added.
        val index = list?.indexOfFirst { it === bean } ?: -1
        if (index >= 0) notifyItemChanged(index)
    }

    override fun getItemCount() = list?.size ?: 0

    /**
     * Non-null here because RecyclerView asks only for positions below getItemCount.
     */
    override fun getItemViewType(position: Int) = list!![position].role

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val ctx = parent.context
        val pad = DensityUtils.dp2px(ctx, 8f)
        val row = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(pad * 2, pad, pad * 2, pad)
            gravity = if (viewType == 0) Gravity.END else Gravity.START
        }
        val text = TextView(ctx).apply {
            setTextColor(Color.WHITE)
            // User bubbles get a translucent pink background, others a translucent black one.
            setBackgroundColor(if (viewType == 0) 0x99FF6FA0.toInt() else 0x99000000.toInt())
            setPadding(pad, pad, pad, pad)
        }
        val avatar = if (viewType == 0) {
            ImageView(ctx).apply {
                val size = DensityUtils.dp2px(ctx, 32f)
                layoutParams = LinearLayout.LayoutParams(size, size)
                setOnClickListener { userInfoSetClick?.invoke() }
            }.also { row.addView(it) }
        } else null
        row.addView(text)
        val actions = LinearLayout(ctx)
        row.addView(actions)
        return Holder(row, text, avatar, actions)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = list ?: return
        val bean = data[position]
        val msg = bean.msg ?: ""
        holder.text.text = if (bean === typingBean) msg.take(typedCount) else msg
        // Holders are recycled, so buttons from an earlier message are cleared first.
        holder.actions.removeAllViews()
        if (bean.role == 0) {
            holder.avatar?.loadImage(activity, userInfo?.avatar)
            holder.itemView.setOnLongClickListener {
                RevokeMessageAction(activity, bean.id).invoke()
                true
            }
            if (bean.id == failedId) addAction(holder, "重发") { errorReSend?.invoke(msg) }
        } else if (position == data.indexOfLast { it.role == 1 }) {
            addAction(holder, "改写") {
                LiveDataBus.typedEvent(AppConfig.script_msg_rewrite, String::class.java).post("")
            }
            addAction(holder, "重新生成") {
                LiveDataBus.typedEvent(AppConfig.script_msg_rebuild, String::class.java).post("")
            }
            addAction(holder, "下一句") { nextScriptClick?.invoke() }
            addAction(holder, "简介") { introClick?.invoke() }
        }
    }

    private fun addAction(holder: Holder, word: String, block: () -> Unit) {
        val pad = DensityUtils.dp2px(activity, 6f)
        holder.actions.addView(TextView(activity).apply {
            text = word
            setTextColor(Color.WHITE)
            setPadding(pad, pad, pad, pad)
            setOnClickListener { block() }
        })
    }
}
