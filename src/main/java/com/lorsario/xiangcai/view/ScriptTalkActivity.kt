/*
 * Runs one chat session with a script role. It takes the script id and bean injected by the
 * router, has ScriptTalkViewModel load user data, intimacy, chat and script info in initData, and
 * then reacts to view model LiveData and app-wide LiveDataBus events. Those reactions fill the
 * message list, toggle the loading footer, and drive the suggestion panel and the rewrite panel.
 * Outgoing text goes through sendMsg, which dispatches through a lazily built join point into the
 * body method at the end of the class. Flags set by bus events are consumed in onResume, so
 * returning from the gift wall or the gift result screen refreshes the chat or updates intimacy in
 * order. A global layout listener detects the soft keyboard and restyles the input.
 */
package com.lorsario.xiangcai.view

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bus.LiveDataBus
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint
import com.hjq.shape.layout.ShapeFrameLayout
import com.jjaa.base.BaseApp
import com.jjaa.resource.R as ResourceR
import com.lorsario.xiangcai.BaseAppBVMActivity
import com.lorsario.xiangcai.R
import com.lorsario.xiangcai.aop.annotations.SingleClick
import com.lorsario.xiangcai.databinding.ActivityScriptTalkBinding
import com.lorsario.xiangcai.exts.bindSendButton
import com.lorsario.xiangcai.exts.fadeIn
import com.lorsario.xiangcai.exts.fadeOut
import com.lorsario.xiangcai.exts.scrollToLast
import com.lorsario.xiangcai.exts.setTopCropMatrix
import com.lorsario.xiangcai.exts.setupAutoTopCrop
import com.lorsario.xiangcai.exts.userInfoFlow
import com.lorsario.xiangcai.model.GiftBean
import com.lorsario.xiangcai.model.ScripLikeBean
import com.lorsario.xiangcai.model.ScriptBean
import com.lorsario.xiangcai.utils.ARouterUtils
import com.lorsario.xiangcai.utils.manager.PagPreloader
import com.lorsario.xiangcai.utils.manager.PagUtils
import com.lorsario.xiangcai.utils.manager.ScriptBgManager
import com.lorsario.xiangcai.view.adapter.TalkMsgAdapter
import com.lorsario.xiangcai.viewmodel.ScriptTalkViewModel
import com.lorsario.xiangcai.widget.dialog.ScriptIntroDialog
import com.lorsario.xiangcai.widget.dialog.ScriptTipDialog
import com.scwang.smart.refresh.header.ClassicsHeader
import config.AppConfig
import dialog.HintDialog
import eightbitlab.com.blurview.BlurView
import extension.click
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.libpag.PAGImageView
import runner.ActivityRunner
import utils.DensityUtils
import utils.ToastUtils
import kotlin.math.abs

@Route(path = "/app/ScriptTalkActivity")
class ScriptTalkActivity : BaseAppBVMActivity<ActivityScriptTalkBinding, ScriptTalkViewModel>(ActivityScriptTalkBinding::inflate) {

    /**
     * Passed to every view model request and used to filter bus events by script. initView
     * finishes the activity when it is null or empty.
     */
    @JvmField
    @Autowired
    var scriptId: String? = null

    /**
     * Supplies the title, the initial like state, the fallback background, the drawer info and the
     * intro dialog. Every use is null-tolerant.
     */
    @JvmField
    @Autowired
    var script: ScriptBean? = null

    /**
     * LazyThreadSafetyMode.NONE skips locking, so the first access must not race another thread.
     * All shown accesses come from lifecycle callbacks and UI listeners.
     */
    val talkMsgAdapter by lazy(LazyThreadSafetyMode.NONE) { TalkMsgAdapter(this, lifecycleScope) }

    /**
     * The PAG view inside the list footer. initView assigns it and starts its loading animation.
     */
    var loadingView: PAGImageView? = null

    /** 当前已加载的背景地址，避免重复加载 */
    private var currentBgUrl: String? = null

    /**
     * Footer container shown while a reply is pending. Its VISIBLE state is the boolean handed to
     * every checkUnlocked call before sending, resending, rebuilding or requesting a reply.
     */
    var llBottomLoading: ShapeFrameLayout? = null

    /**
     * These pixel sizes are converted from dp once at construction. onKeyboardVisibilityChanged
     * uses them for the input padding and the minimum height.
     */
    val padding12 = SizeUtils.dp2px(12.0f)
    val padding10 = SizeUtils.dp2px(10.0f)
    val minInputHeight = SizeUtils.dp2px(50.0f)

    /** 用于判断键盘是否可见 */
    private var keyboardVisible = false
    /**
     * Together with keyboardVisible, this lets the layout listener ignore callbacks where
     * visibility is unchanged and the height moved by less than 20 px.
     */
    private var lastKeyboardHeight = 0

    /** 收到充值弹窗事件后才显示微信支付提示，onResume 时重置 */
    private var canShowPayTip = false

    /** 打开礼物墙后，返回时需要刷新 */
    private var pendingChatRefresh = false

    /** 送礼成功后暂存的礼物 */
    private var pendingGift: GiftBean? = null

    /** 从送礼结果返回后需要更新亲密度 */
    private var pendingIntimacyUpdate = false

    /**
     * Volatile lets the double-checked creation in sendMsg publish the finished join point to any
     * thread that reads it.
     */
    @Volatile
    private var sendMsgAopInvoker: AndroidAopJoinPoint? = null

    /**
     * Public entry for sending. A null or empty text means the body method sends the input box
     * contents instead.
     */
    @SingleClick
    fun sendMsg(text: String?) {
        // The first check is made without the lock, so later calls skip synchronization. The
        // second check inside the lock stops two racing callers from both building a join point.
        if (sendMsgAopInvoker == null) {
            synchronized(this) {
                if (sendMsgAopInvoker == null) {
                    // The join point names this class, the sendMsg method and the body method
                    // declared at the end of the class, with this activity as the target.
                    sendMsgAopInvoker = AndroidAopJoinPoint(
                        "com_lorsario_xiangcai_view_ScriptTalkActivity\$Invokec949bd05841f922ccd780389efb673a2",
                        ScriptTalkActivity::class.java,
                        "sendMsg",
                        "sendMsg\$\$316dd7ede63cbba9de272e0e1bb87d66\$\$AndroidAOP",
                        false,
                        this
                    ).apply {
                        // It is configured with no cut-match class names, one String argument
                        // named text, a void return and a ScriptTalkSendMsgInvoker as the invoker.
                        setCutMatchClassNames(emptyArray())
                        setArgClasses(arrayOf(String::class.java))
                        setParamNames(arrayOf("text"))
                        setReturnClass(Void.TYPE)
                        setInvokeMethod(ScriptTalkSendMsgInvoker(), false)
                    }
                }
            }
        }
        // Runs the join point with text as its only argument.
        sendMsgAopInvoker?.joinPointExecute(arrayOf<Any?>(text), null)
    }

    /**
     * Each back press closes only one layer, checked in this order: rewrite panel, drawer, bottom
     * suggestion panel. Only when all three are closed does the activity go back.
     */
    override fun onBackPressed() {
        // 如果改写面板显示，则隐藏改写面板
        if (binding.llRewrite.visibility == View.VISIBLE) {
            // INVISIBLE matches how the close button and a successful rewrite hide the panel. The
            // checks here compare only against VISIBLE.
            binding.llRewrite.visibility = View.INVISIBLE
            return
        }
        // 如果抽屉打开，则关闭抽屉
        if (binding.drawerView.isOpened()) {
            binding.drawerView.close()
            return
        }
        // 如果底部面板显示，则隐藏底部面板
        if (binding.llBottom.visibility == View.VISIBLE) {
            hideBottomPanel()
            return
        }
        // 否则执行默认的返回操作
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
        // recent-apps preview.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    /**
     * A new intent does not update the current chat. The activity finishes and starts again, so
     * initData/observeViewModel/initView run fresh for the new script.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        finish()
        startActivity(intent)
    }

    override fun onPause() {
        super.onPause()
        // Stops adapter playback whenever the screen leaves the foreground.
        talkMsgAdapter.stopPlaying()
    }

    override fun onResume() {
        super.onResume()
        // Reset on every resume, so the WeChat pay tip shows only if a pay-popup event arrives
        // after the latest resume.
        canShowPayTip = false
        // At most one branch runs per resume. The gift wall refresh is checked first, so a gift
        // still pending waits for a later resume. For a sent gift, the first resume opens the
        // result screen and sets pendingIntimacyUpdate, and the resume after returning from it
        // applies intimacy and plays the animation.
        if (pendingChatRefresh) {
            lifecycleScope.launch {
                // Waits 200 ms before hiding the keyboard and reloading user data. The callback
                // passed is empty.
                delay(200)
                KeyboardUtils.hideSoftInput(this@ScriptTalkActivity)
                viewModel?.loadUserData(callback = { })
            }
            pendingChatRefresh = false
        } else if (pendingIntimacyUpdate) {
            // A missing gift or scriptFinalIntimacy falls back to 0. The same value goes to the
            // view model and to the intimacy view.
            viewModel?.updateIntimacy(pendingGift?.scriptFinalIntimacy?.toInt() ?: 0)
            binding.viewIntimacyShow.setIntimacy(pendingGift?.scriptFinalIntimacy?.toInt() ?: 0)
            pendingGift = null
            pendingIntimacyUpdate = false
            // Launched in lifecycleScope, so the coroutine is cancelled if the activity is
            // destroyed.
            lifecycleScope.launch { playGiftPagAndRefresh(this@ScriptTalkActivity) }
        } else if (null != pendingGift) {
            lifecycleScope.launch {
                delay(200)
                ARouterUtils.toGiftResult(pendingGift)
            }
            // Set right away even though navigation happens 200 ms later, so the next resume takes
            // the intimacy branch.
            pendingIntimacyUpdate = true
        }
    }

    override fun createViewModel(): ScriptTalkViewModel {
        return ScriptTalkViewModel()
    }

    override fun initData() {
        // Panel buttons are wired before any data arrives, so taps on them work once tips are
        // filled.
        setupBottomButtons()
        // Shows the injected script's name, like state and cached background before the network
        // calls below return.
        refreshScriptInfo()

        viewModel?.loadUserData(true)
        viewModel?.refreshScript(scriptId)
        viewModel?.loadIntimacyStage(scriptId, true)
        viewModel?.loadScriptData(scriptId, false)
        viewModel?.loadScriptInfo(scriptId)

        // The adapter is handed chatList itself. Later code in this class mutates chatList
        // (addUserMessage, history addAll) and then calls notify methods on the adapter instead of
        // passing a new list.
        talkMsgAdapter.setData(viewModel?.chatList)

        // 预加载礼物动画
        PagPreloader.preload(BaseApp.context, "gift_all_1.pag")
        PagPreloader.preload(BaseApp.context, "gift_all_2.pag")
    }

    override fun observeViewModel() {

        // An empty model code hides the drag view. Otherwise the first digit matched, in the order
        // 2, 3, 4, 5, picks the label: "25" gives L2 because "2" is tested first, and "7" falls to
        // L1.
        userInfoFlow { userInfo ->
            if (userInfo?.modelCode.isNullOrEmpty()) {
                binding.dragModelView.visibility = INVISIBLE
            } else {
                val model = when {
                    userInfo?.modelCode?.contains("2") == true -> "L2"
                    userInfo?.modelCode?.contains("3") == true -> "L3"
                    userInfo?.modelCode?.contains("4") == true -> "L4"
                    userInfo?.modelCode?.contains("5") == true -> "L5"
                    else -> "L1"
                }
                setDragView(model)
            }
            binding.drawerView.updateModelInfo(userInfo?.modelName ?: "请选择模式")
        }

        // Only arms the flag. The pay_wechat_tip observer checks it before showing the dialog.
        LiveDataBus.event(AppConfig.pay_coin_pop_show).observe(this) {
            canShowPayTip = true
        }

        // Like changes from other screens apply only when they match this scriptId. postValue
        // routes them through the scriptLike observer that swaps the icons.
        LiveDataBus.typedEvent(AppConfig.script_script_like_refresh, ScripLikeBean::class.java).observe(this) { bean ->
            if (scriptId == bean.scriptId) {
                viewModel?.scriptLike?.postValue(bean.isLike)
            }
        }

        // 监听角色亲密度阶段
        viewModel?.roleContact?.observe(this) { contact ->
            if (contact?.remainTime?.let { it > 0 } == true) {
                binding.viewRemainProgress.isVisible = true
                binding.viewRemainProgress.setProgressInstant(10f, 10f)
            } else {
                binding.viewRemainProgress.isVisible = false
            }
            binding.viewIntimacyShow.initIntimacy(contact?.intimacy ?: 0)
        }

        // 监听剧本喜欢按钮
        viewModel?.scriptLike?.observe(this) { isLike ->
            if (isLike == true) {
                binding.ivLiked.visibility = View.VISIBLE
                binding.ivLike.visibility = View.GONE
            } else {
                binding.ivLiked.visibility = View.GONE
                binding.ivLike.visibility = View.VISIBLE
            }
        }

        // Continues the story without user text. It posts sendMsgReplay (or "") on
        // script_msg_send, stops playback and requests a reply with a null message and false.
        talkMsgAdapter.setNextScriptClick {
            // 获取锁定状态
            if (!talkMsgAdapter.checkUnlocked(llBottomLoading?.visibility == View.VISIBLE)) {
                return@setNextScriptClick
            }
            LiveDataBus.event(AppConfig.script_msg_send).post(viewModel?.sendMsgReplay ?: "")
            talkMsgAdapter.stopPlaying()
            // 发送接口请求消息
            viewModel?.requestReply(scriptId, null, false)
        }

        // 观察推荐数据
        viewModel?.scriptTipList?.observe(this) {
            // Tips are applied only while the panel is still open, so a late response after the
            // panel closes is dropped. Slots are filled from the third down; with two tips, tip1
            // and tip2 show and tip3 stays GONE from the ivTip click.
            if (binding.llBottom.visibility == VISIBLE) {
                if (!it.isNullOrEmpty()) {
                    if (it.size > 2) {
                        binding.llTip3.isVisible = true
                        binding.tvTip3.text = it[2]
                    }

                    if (it.size > 1) {
                        binding.llTip2.isVisible = true
                        binding.tvTip2.text = it[1]
                    }

                    if (it.isNotEmpty()) {
                        binding.llTip1.isVisible = true
                        binding.tvTip1.text = it[0]
                    }

                    binding.llTipLoading.isVisible = false
                    // Passing true scrolls the list without closing the recommendation panel.
                    onKeyboardShow(true)
                } else {
                    // A null or empty list resets the tip icon and closes the panel instead of
                    // leaving the loading row visible.
                    binding.ivTip.setImageResource(ResourceR.mipmap.lt_ico_aihf)
                    binding.llBottom.visibility = GONE
                }
            }
        }

        // Re-fetches only when the broadcast id equals this scriptId.
        LiveDataBus.typedEvent(AppConfig.script_refresh, String::class.java).observe(this) {
            if (it == scriptId) {
                viewModel?.refreshScript(scriptId)
            }
        }

        // The dialog appears only if canShowPayTip was set since the last onResume.
        LiveDataBus.typedEvent(AppConfig.pay_wechat_tip, String::class.java).observe(this) { tip ->
            if (canShowPayTip) {
                HintDialog(this).setTitle("温馨提示").setMessage(tip).show()
            }
        }

        // Consumed by onResume, which reloads user data after returning from the gift wall.
        LiveDataBus.event(AppConfig.gift_wall_open).observe(this) {
            pendingChatRefresh = true
        }

        // Only stored here. onResume opens the gift result screen with it and later applies its
        // final intimacy.
        LiveDataBus.typedEvent(AppConfig.gift_send_success, GiftBean::class.java).observe(this) { gift ->
            pendingGift = gift
        }

        // 显示推荐的回复
        binding.ivTip.click {
            // Opens the panel in its loading state: it requests tips for the last message, swaps
            // the icon, hides the keyboard, shows llBottom with all three tips GONE and the loader
            // visible. The scriptTipList observer replaces this state.
            viewModel?.loadReplyTips(talkMsgAdapter.lastMsg)
            binding.ivTip.setImageResource(ResourceR.mipmap.lt_ico_aihf02)
            KeyboardUtils.hideSoftInput(this@ScriptTalkActivity)
            binding.llBottom.visibility = VISIBLE
            binding.llTip1.visibility = View.GONE
            binding.llTip2.visibility = View.GONE
            binding.llTip3.visibility = View.GONE
            binding.llTipLoading.visibility = View.VISIBLE
            lifecycleScope.launch {
                scrollToBottom()
            }
        }

        // 拦截改写面板自身的点击
        binding.llRewrite.click(LayoutClickAction)
        // 提交按钮
        binding.ivRewriteConfirm.click {
            // The text is trimmed before the empty check, so whitespace-only input gets the toast.
            val content = binding.etRewrite.text?.trim().toString()
            if (content.isEmpty()) {
                ToastUtils.show("请输入您要改写后的内容")
                return@click
            }
            // With no last message to rewrite, the script is refreshed instead.
            val lastMsg = talkMsgAdapter.lastBean
            if (lastMsg == null) {
                viewModel?.refreshScript(scriptId)
                return@click
            }
            // The result arrives through rewriteState. The panel stays open until that observer
            // sees 1.
            viewModel?.rewriteMessage(lastMsg.id, content)
        }
        // 插入括号
        binding.btnBracket.setOnClickListener {
            // Replaces the current selection with full-width brackets and puts the cursor between
            // them. With a selection from 3 to 5, the selected text is dropped and the cursor
            // lands at 4.
            val text = binding.etContent.text ?: return@setOnClickListener
            val start: Int = binding.etContent.selectionStart
            text.replace(start, binding.etContent.selectionEnd, "（）")
            binding.etContent.setSelection(start + 1)
        }
        // 关闭按钮
        binding.ivRewriteClose.click {
            // Closing scrolls back to the last message, since the keyboard may have shifted the
            // list.
            binding.llRewrite.visibility = View.INVISIBLE
            binding.rcv.scrollToLast()
            KeyboardUtils.hideSoftInput(binding.etRewrite)
        }
        // 监听文本改写状态
        viewModel?.rewriteState?.observe(this) {
            // Only state 1 acts. It re-reads etRewrite, which still holds the submitted text, and
            // applies it to the last message locally.
            if (it == 1) {
                val content = binding.etRewrite.text?.trim().toString()
                binding.llRewrite.visibility = View.INVISIBLE
                talkMsgAdapter.setRewriteLastMsg(content)
                KeyboardUtils.hideSoftInput(binding.etRewrite)
                binding.rcv.scrollToLast()
            }
        }
        // 消息状态
        viewModel?.refreshState?.observe(this) { state ->
            when (state) {

                // State 0 hides the footer without animation. State 1 shows it with a fade and
                // scrolls. State 2 applies the reply's intimacy, inserts or refreshes messages,
                // then fades the footer out over 250 ms, which changes what the next checkUnlocked
                // call receives.
                0 -> {
                    lifecycleScope.launch(Dispatchers.Main) {
                        llBottomLoading?.visibility = View.GONE
                    }
                }

                1 -> {
                    llBottomLoading?.visibility = View.VISIBLE
                    llBottomLoading?.fadeIn()
                    scrollToBottom()
                }

                2 -> {
                    // A missing reply bean counts as intimacy 0.
                    viewModel?.updateIntimacy(viewModel?.msgReplayBean?.intimacy ?: 0)
                    binding.viewIntimacyShow.setIntimacy(viewModel?.msgReplayBean?.intimacy ?: 0)
                    // An empty sendMsgReplay adds no reply. When userInput is true, only the last
                    // user message is refreshed; otherwise the reply bean is appended and the list
                    // scrolled.
                    if (viewModel?.sendMsgReplay.isNullOrEmpty()) {
                        if (viewModel?.userInput == true) {
                            talkMsgAdapter.refreshLastUserMessage()
                        }
                    } else {
                        // 角色回复成功后添加消息内容
                        talkMsgAdapter.addReply(binding.rcv, viewModel?.msgReplayBean)
                        scrollToBottom()
                    }
                    // 隐藏加载条
                    llBottomLoading?.fadeOut(250L)
                }

                else -> {}
            }
        }
        // 重新生成最后一条消息
        LiveDataBus.typedEvent(AppConfig.script_msg_rebuild, String::class.java).observe(this) {
            // Shows a toast when there is no last message. Otherwise it rebuilds only if
            // checkUnlocked allows it.
            val lastBean = talkMsgAdapter.lastBean
            if (lastBean == null) {
                ToastUtils.show("请重新选择")
            } else if (talkMsgAdapter.checkUnlocked(llBottomLoading?.visibility == View.VISIBLE)) {
                viewModel?.rebuildMessage(scriptId, lastBean.id, lastBean)
            }
        }

        // 重新生成消息
        viewModel?.rebuildBean?.observe(this) {
            // After the lock check, the old item is removed. An empty msg re-requests a reply with
            // no user text, while non-empty text goes back through sendMsg and is added again as a
            // new user message.
            if (!talkMsgAdapter.checkUnlocked(llBottomLoading?.visibility == View.VISIBLE)) return@observe
            talkMsgAdapter.removeItem(it!!)
            if (it.msg.isNullOrEmpty()) {
                LiveDataBus.event(AppConfig.script_msg_send).post(viewModel?.sendMsgReplay ?: "")
                viewModel?.requestReply(scriptId, null, false)
            } else {
                sendMsg(it.msg)
            }
        }

        // 打开改写面板
        LiveDataBus.typedEvent(AppConfig.script_msg_rewrite, String::class.java).observe(this) {
            // Prefills the panel with the last message, puts the cursor at its end and opens the
            // keyboard on it.
            val lastMsg = talkMsgAdapter.lastMsg
            binding.llRewrite.visibility = View.VISIBLE
            binding.etRewrite.setText(lastMsg)
            binding.etRewrite.setSelection(lastMsg.length)
            binding.etRewrite.requestFocus()
            KeyboardUtils.showSoftInput(binding.etRewrite)
        }

        // Reloads the intimacy stage with the same flag initData uses.
        LiveDataBus.event(AppConfig.double_card_refresh).observe(this) {
            viewModel?.loadIntimacyStage(scriptId, true)
        }

        LiveDataBus.typedEvent(AppConfig.script_msg_revoke, String::class.java).observe(this) {
            // Redraws the whole list, then asks for a new reply only if checkUnlocked allows it.
            ActivityRunner.run(this) {
                talkMsgAdapter.notifyDataSetChanged()
                // 获取锁定状态
                if (talkMsgAdapter.checkUnlocked(llBottomLoading?.visibility == View.VISIBLE)) {
                    viewModel?.requestReply(scriptId, null, false)
                }
            }
        }

        // 个人资料变动刷新
        LiveDataBus.event(AppConfig.script_user_info_refresh).observe(this) {
            // Re-fetches the script when profile data changes elsewhere.
            ActivityRunner.run(this) {
                viewModel?.refreshScript(scriptId)
            }
        }
        // 更新用户个人信息界面
        viewModel?.scriptUserInfoBean?.observe(this) { data ->
            if (data?.userBg == null) {
                ScriptBgManager.saveBg(script?.id, script?.img_url)
                updateBackground(script?.img_url, true)
            } else {
                ScriptBgManager.saveBg(script?.id, data.userBg)
                updateBackground(data.userBg, true)
            }
            // Re-applies top cropping to the new background. The layout listener also re-applies
            // it on each layout pass.
            binding.ivScriptBg.setupAutoTopCrop()
            talkMsgAdapter.setUserInfo(data)
            lifecycleScope.launch { updateScriptImages(this@ScriptTalkActivity, data?.userBg) }
            // The drawer reads the current LiveData value, which is the data just received.
            binding.drawerView.updateInfo(script, viewModel?.scriptUserInfoBean?.value)
        }

        viewModel?.clearState?.observe(this) { ResumeScriptAction(this).invoke() }

        // 加载历史消息
        viewModel?.historyChatList?.observe(this){
            // The refresh header is finished before the null check, so it stops even when no
            // history came back.
            binding.refreshLayout.finishRefresh()
            if (it == null) return@observe
            viewModel?.chatList?.apply{
                // History is prepended at index 0. With 5 loaded messages and 20 older ones, the
                // new items take positions 0 to 19 and the old ones shift to 20 to 24.
                addAll(0,it)
            }
            talkMsgAdapter.onHistoryInserted()
            talkMsgAdapter.notifyItemRangeInserted(0, it.size)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Without a script id nothing else is wired, since every request depends on it.
        if (scriptId.isNullOrEmpty()) {
            ToastUtils.show("剧本不存在，请稍后重试")
            finish()
            return
        }
        binding.titleBar.setRightClick {
            KeyboardUtils.hideSoftInput(this)
            // The keyboard is hidden first so it does not sit over the drawer.
            binding.drawerView.open()
        }
        // 喜欢 / 取消喜欢
        binding.ivLike.click { viewModel?.likeScript(scriptId, true) }
        // The like result comes back through scriptLike, which swaps the two icons.
        binding.ivLiked.click { viewModel?.likeScript(scriptId, false) }
        // 下拉加载历史消息
        binding.refreshLayout.apply {
            // Pulling down loads older messages. Load-more is off, and keyboard handling turns
            // refresh off and back on.
            setRefreshHeader(ClassicsHeader(context))

            setOnRefreshListener {
                viewModel?.loadHistory(scriptId)
            }

            setEnableLoadMore(false)
        }
        // 设置抽屉
        binding.drawerView.setMaskAndBlur(
            binding.viewMask,
            binding.drawerView.findViewById<BlurView>(R.id.blurView),
            binding.root
        )
        // Clear-history and refresh actions are separate action objects that receive this
        // activity.
        binding.drawerView.setOnClearHistory(ClearHistoryAction(this))
        binding.drawerView.setOnRefresh(RefreshScriptAction(this))
        binding.layoutScriptInfo.click {
            ARouterUtils.toScriptDetail(scriptId, script?.img_url)
        }

        // Registers the keyboard and background-crop listener before the list is configured.
        observeLayoutChanges()
        // 初始化角色消息列表
        binding.rcv.apply {
            val layoutManager = LinearLayoutManager(this@ScriptTalkActivity, RecyclerView.VERTICAL, false)
            // stackFromEnd pins a short conversation to the bottom of the list.
            layoutManager.stackFromEnd = true
            // 底部推荐面板显示时，触摸列表先收起面板并消费事件
            setOnTouchListener { _, _ ->
                if (binding.llBottom.visibility != View.VISIBLE) {
                    // Returns false so touches pass through to the list while the panel is closed.
                    false
                } else {
                    // The touch that closes the panel is consumed, so it does not also scroll the
                    // list.
                    hideBottomPanel()
                    true
                }
            }
            setLayoutManager(layoutManager)
            setAdapter(talkMsgAdapter)
        }

        // 发送消息
        binding.ivSend.click {
            // sendMsg(null) sends the input box contents. Nothing is sent when the lock check
            // fails.
            if (!talkMsgAdapter.checkUnlocked(llBottomLoading?.visibility == View.VISIBLE)) return@click
            hideBottomPanel()
            sendMsg(null)
        }
        binding.ivChatHistory.click {
            // 收起底部推荐消息的面板
            hideBottomPanel()
            // The panel is collapsed before leaving so it is closed on return.
            ARouterUtils.toChatHistory(scriptId)
        }

        binding.etContent.bindSendButton(binding.ivSend)

        // 列表底部的加载中视图
        val footer = binding.rcv.addFooterView(R.layout.item_msg_bottom)
        // Both footer fields stay null if the footer is not created. Later uses are null-safe.
        llBottomLoading = footer?.findViewById(R.id.ll_bottom_loading)
        loadingView = footer?.findViewById<PAGImageView>(R.id.iv_loading)?.also {
            PagUtils.play(it, "loading_script.pag")
        }

        PagUtils.play(binding.pagTipLoading1, "loading_script_tip.pag")
        PagUtils.play(binding.pagTipLoading2, "loading_script_tip.pag")
        PagUtils.play(binding.pagTipLoading3, "loading_script_tip.pag")

        // A customized layer gives the bottom mask a height of 60 dp, and any other value gives 90
        // dp.
        talkMsgAdapter.setMaskLayerListener { customized ->
            val scale = if (customized) 60f else 90f
            binding.viewBottomMask.updateLayoutParams<ConstraintLayout.LayoutParams> {
                height = DensityUtils.dp2px(this@ScriptTalkActivity, scale)
            }
        }

        talkMsgAdapter.setUserInfoSetClick {
            // Passes the current user info and script to the profile screen.
            ARouterUtils.toUserInfoSet(scriptId, viewModel?.scriptUserInfoBean?.value, script)
        }
        // 重发消息
        talkMsgAdapter.setErrorReSend { msg ->
            // 获取锁定状态
            if (!talkMsgAdapter.checkUnlocked(llBottomLoading?.visibility == View.VISIBLE)) return@setErrorReSend
            // A failed message is resent as new user text through sendMsg.
            sendMsg(msg)
        }
        // 点击简介
        talkMsgAdapter.setIntroClick {
            // Nothing opens when the injected script is null.
            script?.let {
                ScriptIntroDialog.Builder(this)
                    .setName(it.name)
                    .setIntro(it.intro)
                    .show()
            }
        }
    }

    fun refreshScriptInfo() {
        // follow == 1 shows the liked icon, and any other value, including a null script, shows
        // the like icon.
        binding.ivLike.visibility = if (script?.follow == 1) INVISIBLE else VISIBLE
        binding.ivLiked.visibility = if (script?.follow == 1) VISIBLE else INVISIBLE
        binding.tvScriptName.text = script?.name
        binding.tvMsgNum.text = script?.msg_num
        // 初始以缓存的背景更新
        script?.let { updateBackground(ScriptBgManager.getBg(it.id), false) }
    }

    fun setupBottomButtons() {
        // 将推荐消息填入输入框
        binding.ivTipEdit1.click {
            val text = binding.tvTip1.text ?: return@click
            binding.etContent.setText(text)
            binding.etContent.setSelection(text.length)
            lifecycleScope.launch { showKeyboardAfterDelay(this@ScriptTalkActivity) }
        }
        // 发送推荐消息
        binding.llTip1.click {
            val text = binding.tvTip1.text ?: return@click
            if (!talkMsgAdapter.checkUnlocked(llBottomLoading?.visibility == View.VISIBLE)) return@click
            // 收起底部推荐消息的面板
            hideBottomPanel()
            // 发送回复消息
            sendMsg(text.toString())
        }
        // 将推荐消息填入输入框
        binding.ivTipEdit2.click {
            val text = binding.tvTip2.text ?: return@click
            binding.etContent.setText(text)
            binding.etContent.setSelection(text.length)
            lifecycleScope.launch { showKeyboardAfterDelay(this@ScriptTalkActivity) }
        }

        binding.viewIntimacyShow.setOnItemClick {
            // Item 0 loads the intimacy stage with a callback object. Any other item hides the
            // keyboard and reloads user data.
            if (it == 0) {
                viewModel?.loadIntimacyStage(scriptId, callback = IntimacyStageCallback(this))
            } else {
                KeyboardUtils.hideSoftInput(this@ScriptTalkActivity)
                viewModel?.loadUserData(callback = { })
            }
        }
        // 缓存动画帧，播放更流畅
        binding.pagUpdateSuccess.setCacheAllFramesInMemory(true)
        // Plays the two preloaded gift animations in one view, starting the second 1140 ms after
        // the first.
        binding.viewIntimacyShow.setOnPagSkipListener {
            loadPagAsset(binding.pagUpdateSuccess, "gift_all_1.pag")
            lifecycleScope.launch {
                delay(1140)
                loadPagAsset(binding.pagUpdateSuccess, "gift_all_2.pag")
            }
        }

        // 发送推荐消息
        binding.llTip2.click {
            val text = binding.tvTip2.text ?: return@click
            if (!talkMsgAdapter.checkUnlocked(llBottomLoading?.visibility == View.VISIBLE)) return@click
            // 收起底部推荐消息的面板
            hideBottomPanel()
            // 发送回复消息
            sendMsg(text.toString())
        }
        // 将推荐消息填入输入框
        binding.ivTipEdit3.click {
            val text = binding.tvTip3.text ?: return@click
            binding.etContent.setText(text)
            binding.etContent.setSelection(text.length)
            lifecycleScope.launch { showKeyboardAfterDelay(this@ScriptTalkActivity) }
        }
        // 发送推荐消息
        binding.llTip3.click {
            val text = binding.tvTip3.text ?: return@click
            if (!talkMsgAdapter.checkUnlocked(llBottomLoading?.visibility == View.VISIBLE)) return@click
            // 收起底部推荐消息的面板
            hideBottomPanel()
            // 发送回复消息
            sendMsg(text.toString())
        }

        binding.ivTipDetail1.click {
            val text = binding.tvTip1.text ?: return@click
            ScriptTipDialog.Builder(this).setContent(text.toString()).show()
        }

        binding.ivTipDetail2.click {
            val text = binding.tvTip2.text ?: return@click
            ScriptTipDialog.Builder(this).setContent(text.toString()).show()
        }

        binding.ivTipDetail3.click {
            val text = binding.tvTip3.text ?: return@click
            ScriptTipDialog.Builder(this).setContent(text.toString()).show()
        }
    }

    /**
     * 监听布局变化：保持背景顶部裁剪，并根据可见区域判断软键盘是否弹出。
     */
    fun observeLayoutChanges() {
        // Runs on every layout pass. With a root height of 2000 px and a visible bottom of 1200
        // px, the keypad height is 800, which exceeds 300 (15% of 2000), so the keyboard counts as
        // visible.
        binding.root.viewTreeObserver.addOnGlobalLayoutListener {
            binding.ivScriptBg.setTopCropMatrix()
            val rect = Rect()
            binding.root.getWindowVisibleDisplayFrame(rect)
            val screenHeight = binding.root.rootView.height
            val keypadHeight = screenHeight - rect.bottom
            val visible = keypadHeight > screenHeight * 0.15
            // A visibility change, or a height change of 20 px or more, gets through. Smaller
            // jitter with the same visibility is ignored.
            if (visible == keyboardVisible && abs(lastKeyboardHeight - keypadHeight) < 20) {
                return@addOnGlobalLayoutListener
            }
            keyboardVisible = visible
            lastKeyboardHeight = keypadHeight
            onKeyboardVisibilityChanged(visible)
        }
    }

    /**
     * 加载 PAG 动画资源
     * @param pagView PAGImageView 视图实例
     * @param assetName 资源文件名
     */
    private fun loadPagAsset(pagView: PAGImageView, assetName: String) {
        // Posted so the work runs after pending layout. The view stays INVISIBLE until the
        // callback passed to PagUtils.play makes it visible.
        pagView.post {
            pagView.setScaleMode(1)
            pagView.visibility = INVISIBLE
            PagUtils.play(pagView, assetName, 1) {
                pagView.visibility = VISIBLE
            }
        }
    }

    /**
     * 更新背景
     */
    fun updateBackground(userBg: String?, isNet: Boolean) {
        // A null URL is skipped only for cached loads. A network load with null still resets
        // currentBgUrl and is passed to Glide.
        if (userBg == null && !isNet) return
        // 避免重复加载同一地址
        if (currentBgUrl != null && userBg == currentBgUrl) return
        currentBgUrl = userBg
        lifecycleScope.launch(Dispatchers.Main) {
            Glide.with(this@ScriptTalkActivity).load(userBg).into(binding.ivScriptBg)
        }
    }

    /**
     * 软键盘弹出/收起时更新输入框样式。
     */
    fun onKeyboardVisibilityChanged(isKeyboardVisible: Boolean) {
        // With the keyboard up, the action row is hidden, the bracket button is shown, the input
        // grows from 1 to 4 lines and gets 12/10 px vertical padding. Otherwise the input gets a
        // 50 dp minimum height, at most 2 lines and no vertical padding.
        if (isKeyboardVisible) {
            binding.llInputActions.visibility = GONE
            binding.btnBracket.visibility = VISIBLE

            binding.etContent.minHeight = 0
            binding.etContent.maxLines = 4
            binding.etContent.minLines = 1
            binding.etContent.setPadding(binding.etContent.paddingLeft, padding12, binding.etContent.paddingRight, padding10)
            onKeyboardShow()
        } else {
            binding.llInputActions.visibility = VISIBLE
            binding.btnBracket.visibility = GONE
            binding.etContent.minHeight = minInputHeight
            binding.etContent.maxLines = 2
            binding.etContent.minLines = 1
            binding.etContent.setPadding(binding.etContent.paddingLeft, 0, binding.etContent.paddingRight, 0)
            hideKeyboardDelayed()
        }
    }

    /**
     * 键盘弹出时调用；[showBottom] 为 true 时表示由推荐消息面板触发，不隐藏面板。
     */
    private fun onKeyboardShow(showBottom: Boolean? = false) {
        // Pull-to-refresh is disabled while the keyboard is up. hideKeyboardDelayed enables it
        // again.
        binding.rcv.onKeyboardShow()
        binding.refreshLayout.setEnableRefresh(false)
        if (showBottom != true && binding.llBottom.visibility == VISIBLE) {
            binding.ivTip.setImageResource(ResourceR.mipmap.lt_ico_aihf)
            binding.llBottom.visibility = GONE
        }
        // Waits 20 ms so the scroll happens after the list responds to the keyboard.
        lifecycleScope.launch {
            delay(20)
            scrollToBottom()
        }
    }

    /**
     * 滚动到最新一条消息之后的位置。
     */
    private fun scrollToBottom() {
        // The target equals chatList.size, one past the last message index: with 10 messages it
        // scrolls to position 10. It is posted so it runs after pending layout.
        binding.rcv.post { binding.rcv.scrollToPosition(viewModel?.chatList?.size ?: 0) }
    }

    /** 收起键盘后延迟恢复列表，并重新允许下拉刷新 */
    private fun hideKeyboardDelayed() {
        // The list's keyboard-hide handling waits 30 ms, while refresh is enabled immediately.
        lifecycleScope.launch {
            delay(30)
            binding.rcv.onKeyboardHide()
        }
        binding.refreshLayout.setEnableRefresh(true)
    }

    /** 隐藏底部推荐消息面板 */
    fun hideBottomPanel() {
        // Does nothing when the panel is already closed, so it can be called before every send.
        if (binding.llBottom.visibility == VISIBLE) {
            binding.ivTip.setImageResource(ResourceR.mipmap.lt_ico_aihf)
            binding.llBottom.visibility = GONE
            hideKeyboardDelayed()
        }
    }

    /**
     * 设置漂浮的模式拖拽控件
     */
    fun setDragView(modelText: String) {
        // Runs on every user info emission, so the click action is set again each time.
        binding.dragModelView.click(ModelClickAction)
        binding.dragModelView.setModel(modelText)
        binding.dragModelView.visibility = VISIBLE
    }

    companion object {
        /**
         * These helpers give callers that hold an activity access to the private loadPagAsset and
         * scrollToBottom. The hide listener is attached before playback starts.
         */
        fun loadPagBridge(activity: ScriptTalkActivity, pagView: PAGImageView, asset: String) {
            pagView.addListener(PagAnimationHideListener(pagView))
            activity.loadPagAsset(pagView, asset)
        }

        fun scrollToBottomBridge(activity: ScriptTalkActivity) = activity.scrollToBottom()

        fun hideKeyboardBridge(activity: ScriptTalkActivity) = KeyboardUtils.hideSoftInput(activity)

        fun showKeyboardBridge(activity: ScriptTalkActivity, showKeyboard: Boolean) {
            // Only a true flag opens the keyboard, on the main input.
            if (showKeyboard) KeyboardUtils.showSoftInput(activity.binding.etContent)
        }
    }

    fun `sendMsg$$316dd7ede63cbba9de272e0e1bb87d66$$AndroidAOP`(text: String?) {
        // Explicit text wins. Otherwise the input contents are sent, and an empty input shows a
        // toast and returns before any state changes.
        val editText = binding.etContent.text.toString()
        val msg = when {
            text.isNullOrEmpty() -> {
                if (editText.isEmpty()) {
                    ToastUtils.show("请输入内容")
                    return
                }
                editText
            }
            else -> text
        }
        // The event is posted, the input cleared and playback stopped before the user message is
        // added.
        LiveDataBus.event(AppConfig.script_msg_send).post(viewModel?.sendMsgReplay ?: "")
        binding.etContent.setText("")
        talkMsgAdapter.stopPlaying()
        viewModel?.addUserMessage(msg)
        // The notified index is the new last one: a list holding 4 messages gets the new one at
        // index 4. A null chatList falls back to 0.
        talkMsgAdapter.notifyItemInserted(viewModel?.chatList?.lastIndex ?: 0)
        // true here, unlike the continue and rebuild paths, which pass false with no text.
        viewModel?.requestReply(scriptId, msg, true)
        lifecycleScope.launch { scrollToBottomAndHideKeyboard(this@ScriptTalkActivity) }
    }

}
