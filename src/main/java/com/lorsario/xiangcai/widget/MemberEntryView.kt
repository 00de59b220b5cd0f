/*
 * Shows a PAG-animated entry with a countdown and a close button. startCountDown loads the
 * animation and feeds the times to the countdown view, then either starts it or hides the entry.
 * close() stops the countdown and hides the view, and finishCallback gets true when the countdown
 * ends or false on a close click. setOnCountDownFinishListener and the public property set the
 * same callback.
 */
package com.lorsario.xiangcai.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import clicks.setOnViewClick
import com.lorsario.xiangcai.R
import com.lorsario.xiangcai.utils.ARouterUtils
import com.lorsario.xiangcai.utils.manager.PagUtils
import org.libpag.PAGImageView

class MemberEntryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    private val pagView: PAGImageView
    private val closeView: ImageView
    private val countDownView: CountDownTimeView3

    var finishCallback: ((isFinish: Boolean) -> Unit)? = null

    /**
     * Inflation into this view must come before the findViewById calls that bind the three child
     * views.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_member_entry, this, true)
        pagView = findViewById(R.id.pag_member_center)
        closeView = findViewById(R.id.iv_entry_close)
        countDownView = findViewById(R.id.count_down_time_view)
        setOnViewClick(pagView) {
            ARouterUtils.jumpToMemberCenter(1)
        }
        initListener()
    }

    // 初始化倒计时回调与点击监听
    private fun initListener() {
        countDownView.setCallback(object : CountDownTimeView3.CountDownCallback {
            override fun countDownFinish() {
                // The view is hidden before the callback runs, so the listener already sees it
                // gone.
                close()
                finishCallback?.invoke(true)
            }
        })
        closeView.setOnClickListener {
            close()
            finishCallback?.invoke(false)
        }
    }

    // 关闭倒计时相关任务并隐藏布局
    fun close() {
        // Called directly, close does not invoke finishCallback.
        countDownView.stop()
        visibility = GONE
    }

    /**
     * 是否有倒计时
     * true 有倒计时
     * false 无倒计时
     */
    fun hasCountDown(): Boolean {
        return countDownView.hasCountDown()
    }

    /**
     * 倒计时完成回调
     * true 倒计时结束
     * false 点击关闭
     */
    fun setOnCountDownFinishListener(block: (isFinish: Boolean) -> Unit) {
        finishCallback = block
    }

    /** 开启倒计时 */
    fun startCountDown(phoneTime: Long, serverSecond: Int) {
        PagUtils.load(pagView, "member_center_entry.pag")
        countDownView.initTime(phoneTime, serverSecond)
        // If initTime leaves no countdown, the entry is hidden without any callback.
        if (hasCountDown()) {
            countDownView.start()
        } else {
            close()
        }
    }
}
