/*
 * Supplies a ViewPager2 on request; implementations may return null.
 */
package com.lorsario.xiangcai.view.fragment

import androidx.viewpager2.widget.ViewPager2

interface ViewPagerProvider {
    fun getViewPager(): ViewPager2?
}
