/*
 * ViewPager2 adapter over a fixed list of fragments. TabFragmentStateAdapter2 is only another name
 * for the same class.
 */
package com.jjaa.common.other

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

typealias TabFragmentStateAdapter2 = TabFragmentStateAdapter

class TabFragmentStateAdapter(activity: FragmentActivity, private val fragments: List<Fragment>) : FragmentStateAdapter(activity) {
    override fun getItemCount() = fragments.size

    /**
     * Returns the list's own fragment instance for each position.
     */
    override fun createFragment(position: Int) = fragments[position]
}
