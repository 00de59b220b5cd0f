package com.lorsario.xiangcai.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lorsario.xiangcai.R
import com.lorsario.xiangcai.model.ScriptBean
import com.lorsario.xiangcai.model.ScriptUserInfoBean
import eightbitlab.com.blurview.BlurView

/** 右侧抽屉：剧本信息、模式、清空记录、重新开始。关闭时隐藏自身。 */
class ScriptDrawerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val tvName: TextView
    private val tvModel: TextView
    private var mask: View? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_script_drawer, this, true)
        tvName = findViewById(R.id.tv_drawer_name)
        tvModel = findViewById(R.id.tv_drawer_model)
        visibility = GONE
    }

    fun open() {
        visibility = VISIBLE
        mask?.visibility = VISIBLE
    }

    fun close() {
        visibility = GONE
        mask?.visibility = GONE
    }

    fun isOpened() = visibility == VISIBLE

    /** BlurView 为替身，不做模糊；遮罩在打开时显示，点击遮罩关闭抽屉 */
    fun setMaskAndBlur(mask: View, blur: BlurView?, root: View) {
        this.mask = mask
        mask.setOnClickListener { close() }
    }

    fun updateInfo(script: ScriptBean?, userInfo: ScriptUserInfoBean?) {
        tvName.text = listOfNotNull(script?.name, userInfo?.name).joinToString(" · ")
    }

    fun updateModelInfo(text: String) {
        tvModel.text = text
    }

    fun setOnClearHistory(block: () -> Unit) {
        findViewById<View>(R.id.tv_clear_history).setOnClickListener {
            close()
            block()
        }
    }

    fun setOnRefresh(block: () -> Unit) {
        findViewById<View>(R.id.tv_refresh).setOnClickListener {
            close()
            block()
        }
    }
}
