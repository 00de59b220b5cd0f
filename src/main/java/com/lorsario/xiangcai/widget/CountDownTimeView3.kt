/*
 * A TextView that counts down in mm:ss on the main thread. initTime sets the remaining seconds and
 * shows them, start ticks once per second, and the callback fires when the count reaches zero.
 */
package com.lorsario.xiangcai.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.TextView

/** 倒计时 mm:ss */
class CountDownTimeView3 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : TextView(context, attrs) {
    interface CountDownCallback {
        fun countDownFinish()
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var callback: CountDownCallback? = null
    private var leftSecond = 0L
    private val tick = object : Runnable {
        override fun run() {
            // Calling start with nothing left drops the count below zero; show still prints 00:00
            // and the callback fires.
            leftSecond--
            show()
            if (leftSecond > 0) {
                mainHandler.postDelayed(this, 1000)
            } else {
                callback?.countDownFinish()
            }
        }
    }

    fun setCallback(callback: CountDownCallback?) {
        this.callback = callback
    }

    /** phoneTime: 收到服务端时间时的手机时间(ms)，serverSecond: 服务端给的剩余秒数 */
    fun initTime(phoneTime: Long, serverSecond: Int) {
        // Example: 120 seconds received 5,400 ms ago gives 120 - 5 = 115, since elapsed time is
        // divided into whole seconds.
        leftSecond = serverSecond - (System.currentTimeMillis() - phoneTime) / 1000
        show()
    }

    fun hasCountDown(): Boolean = leftSecond > 0

    fun start() {
        // Removed first so repeated start calls never leave two ticks queued.
        mainHandler.removeCallbacks(tick)
        mainHandler.postDelayed(tick, 1000)
    }

    fun stop() {
        mainHandler.removeCallbacks(tick)
    }

    private fun show() {
        val s = leftSecond.coerceAtLeast(0)
        // Example: 125 seconds shows 02:05.
        text = String.format("%02d:%02d", s / 60, s % 60)
    }
}
