package com.lorsario.xiangcai.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/** 亲密度（item 0）与礼物（item 1）入口；亲密度跨过一个阶段（每 10 点）时回调 pag 动画 */
class IntimacyShowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val tvIntimacy = TextView(context)
    private val tvGift = TextView(context).apply { text = "礼物" }
    private var intimacy = 0
    private var pagSkipListener: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        tvIntimacy.setTextColor(Color.WHITE)
        tvGift.setTextColor(Color.WHITE)
        addView(tvIntimacy)
        addView(tvGift)
        initIntimacy(0)
    }

    fun initIntimacy(v: Int) {
        intimacy = v
        tvIntimacy.text = "亲密度 $v"
    }

    fun setIntimacy(v: Int) {
        val crossed = v / STAGE > intimacy / STAGE
        initIntimacy(v)
        if (crossed) pagSkipListener?.invoke()
    }

    fun setOnItemClick(block: (Int) -> Unit) {
        tvIntimacy.setOnClickListener { block(0) }
        tvGift.setOnClickListener { block(1) }
    }

    fun setOnPagSkipListener(block: () -> Unit) {
        pagSkipListener = block
    }

    companion object {
        private const val STAGE = 10
    }
}
