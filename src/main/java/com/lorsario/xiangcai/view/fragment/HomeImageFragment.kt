/*
 * Shows the scripts of one home tab in a two-column grid. newInstance puts the tab id and name
 * into arguments. initViews rebuilds homeTab from them when it was not set directly, and
 * loadHomeData asks LibraryViewModel for that tab's scripts. Each homeScripts emission replaces
 * the local list the adapter reads, and tapping a cell routes to the script with its id and bean.
 */
package com.lorsario.xiangcai.view.fragment

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jjaa.common.basic.BaseAppBVMFragment
import com.lorsario.xiangcai.databinding.FragmentHomeImageBinding
import com.lorsario.xiangcai.model.HomeTab
import com.lorsario.xiangcai.model.ScriptBean
import com.lorsario.xiangcai.utils.ARouterUtils
import com.lorsario.xiangcai.view.MainActivity
import com.lorsario.xiangcai.viewmodel.LibraryViewModel
import utils.DensityUtils

/**
 * 首页某一分类下的剧本列表
 */
class HomeImageFragment :
    BaseAppBVMFragment<MainActivity, FragmentHomeImageBinding, LibraryViewModel>(FragmentHomeImageBinding::inflate) {

    /**
     * Set either directly by the host or from arguments in initViews; while it is null,
     * loadHomeData requests nothing.
     */
    var homeTab: HomeTab? = null

    var viewPagerProvider: ViewPagerProvider? = null

    /**
     * Backing list of ScriptAdapter, replaced wholesale on every homeScripts emission.
     */
    private val scripts = ArrayList<ScriptBean>()

    companion object {
        fun newInstance(tab: HomeTab): HomeImageFragment {
            return HomeImageFragment().apply {
                arguments = Bundle().apply {
                    putInt("id", tab.id)
                    putString("name", tab.name)
                }
            }
        }
    }

    override fun createViewModel(): LibraryViewModel {
        return LibraryViewModel()
    }

    override fun initViews() {
        // A fragment restored by the pager has only its arguments.
        if (homeTab == null) {
            // Missing arguments give id 0 from getInt and an empty name.
            arguments?.let { homeTab = HomeTab(it.getInt("id"), it.getString("name") ?: "") }
        }
        binding?.rv?.layoutManager = GridLayoutManager(context, 2)
        binding?.rv?.adapter = ScriptAdapter()
    }

    override fun observeViewModel() {
        // Bound to viewLifecycleOwner so the observer is removed with the view instead of piling
        // up when the view is recreated.
        viewModel?.homeScripts?.observe(viewLifecycleOwner) {
            scripts.clear()
            // Copied into the fragment's own list, so later changes to the emitted list do not
            // reach the adapter.
            scripts.addAll(it)
            binding?.rv?.adapter?.notifyDataSetChanged()
        }
    }

    override fun loadHomeData() {
        homeTab?.let { viewModel?.getHomeScripts(it.id) }
    }

    private class ScriptHolder(val root: LinearLayout, val image: ImageView, val name: TextView) :
        RecyclerView.ViewHolder(root)

    private inner class ScriptAdapter : RecyclerView.Adapter<ScriptHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScriptHolder {
            val ctx = parent.context
            val image = ImageView(ctx).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            val name = TextView(ctx).apply { textSize = 14f }
            val root = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Full-width, centre-cropped image at a fixed 160 dp height.
                addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(ctx, 160f)))
                addView(name)
            }
            return ScriptHolder(root, image, name)
        }

        override fun getItemCount(): Int = scripts.size

        override fun onBindViewHolder(holder: ScriptHolder, position: Int) {
            val script = scripts[position]
            holder.name.text = script.name
            Glide.with(holder.image).load(script.img_url).into(holder.image)
            // Captures this row's script, so the click opens the item bound at that moment.
            holder.root.setOnClickListener { ARouterUtils.jumpToScript(script.id, script) }
        }
    }
}
