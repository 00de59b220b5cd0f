/*
 * Builds one text tab per title in a LinearLayout and keeps the tabs in step with a ViewPager2. A
 * tab click sets the pager's page. Each page change, whether from a click or a swipe, restyles the
 * tabs and reports the position through onSelected.
 */
package com.lorsario.xiangcai.utils

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import utils.DensityUtils

/**
 * 首页分类标签：文字标签放进 LinearLayout，与 ViewPager2 双向联动
 */
class TabLayoutUtil {

    fun setupTabs(
        activity: Activity,
        tabs: LinearLayout?,
        pager: ViewPager2?,
        titles: List<String>,
        selected: Int,
        onSelected: (Int) -> Unit
    ) {
        if (tabs == null || pager == null) return
        // Clearing first stops repeated calls from stacking old tabs on top of the new ones.
        tabs.removeAllViews()
        val padding = DensityUtils.dp2px(activity, 12f)
        val views = titles.mapIndexed { index, title ->
            TextView(activity).apply {
                text = title
                textSize = 16f
                gravity = Gravity.CENTER
                setPadding(padding, 0, padding, 0)
                // Only moves the pager; the styling and onSelected follow from onPageSelected.
                setOnClickListener { pager.currentItem = index }
            }
        }
        views.forEach {
            tabs.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // The starting selection is styled without calling onSelected.
        highlight(views, selected)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                highlight(views, position)
                onSelected(position)
            }
        })
    }

    private fun highlight(views: List<TextView>, selected: Int) {
        views.forEachIndexed { index, view ->
            val on = index == selected
            // The selected tab is dark and bold, and the rest are grey and regular.
            view.setTextColor(if (on) Color.parseColor("#FF333333") else Color.parseColor("#FF999999"))
            view.typeface = if (on) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }
}
