/*
 * Loads category groups from its view model and shows one HomeImageFragment per category in a
 * ViewPager2, with matching tab titles. It also requests role config and version info. When
 * categories arrive, populateTabs fills the title and fragment lists and posts setupTabsAndPager
 * to the pager, which attaches the adapter, wires the tabs and reapplies the remembered childPage.
 * getHomeIndexCategory can probe candidate domains, switch the request URL to a working one and
 * broadcast a base-URL refresh event. The observer of that event reloads categories when none are
 * held, then refetches user info.
 */
package com.lorsario.xiangcai.view.fragment

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import click.onDebounceClick
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jjaa.common.constant.BaseConstants
import com.jjaa.common.constant.RouterConstants
import com.jjaa.common.basic.BaseAppBVMFragment
import com.jjaa.common.net.BaseUrlConstants
import com.jjaa.common.other.TabFragmentStateAdapter
import com.jjaa.common.other.TabFragmentStateAdapter2
import com.scwang.smart.refresh.header.ClassicsHeader
import com.lorsario.xiangcai.databinding.FragmentLibraryBinding
import com.lorsario.xiangcai.exts.collectUserInfo
import com.lorsario.xiangcai.model.HomeTab
import com.lorsario.xiangcai.model.VersionData
import com.lorsario.xiangcai.utils.DomainChecker
import com.lorsario.xiangcai.utils.TabLayoutUtil
import com.lorsario.xiangcai.view.MainActivity
import com.lorsario.xiangcai.viewmodel.LibraryViewModel
import config.AppConfig
import env.BuildConfigHelper
import api.ApiConfig
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import bus.LiveDataBus
import dialog.HintDialog

@Route(path = "/fragment/LibraryFragment")
class LibraryFragment :
    BaseAppBVMFragment<MainActivity, FragmentLibraryBinding, LibraryViewModel>(FragmentLibraryBinding::inflate), ViewPagerProvider {
    private var tabAdapter: TabFragmentStateAdapter2? = null

    private var versionData: VersionData? = null

    override fun createViewModel(): LibraryViewModel {
        return LibraryViewModel()
    }

    /**
     * Index of the selected child page. The tab callback updates it, and every rebuild reapplies
     * it so the same tab stays selected after reloading.
     */
    private var childPage: Int = 0

    override fun getViewPager(): ViewPager2? {
        return binding?.g
    }

    private var tabs: List<HomeTab> = emptyList()
    private val tabTitles = ArrayList<String>()
    private val tabFragments = ArrayList<HomeImageFragment>()

    companion object {
        fun create(): LibraryFragment {
            return LibraryFragment()
        }
    }

    /**
     * Rebuilds both lists from scratch so titles and fragments stay index-aligned. Three tabs give
     * three titles and three fragments at positions 0 to 2, and each fragment gets this fragment
     * as its viewPagerProvider.
     */
    private fun populateTabs() {
        // Guard against calls after fragment lifecycle has ended
        if (!isAdded || isDetached) return
        tabTitles.clear()
        tabFragments.clear()

        tabs.forEach { tab ->
            tabTitles.add(tab.name)

            val fragment = HomeImageFragment.newInstance(tab)
            fragment.homeTab = tab
            fragment.viewPagerProvider = this
            tabFragments.add(fragment)
        }

        // Build the pager and tabs from a task posted to the view pager
        binding?.g?.post {
            setupTabsAndPager()
        }
    }

    private fun setupTabsAndPager() {
        // Guard against calls after fragment lifecycle has ended
        if (!isAdded || isDetached || activity == null || requireActivity().isFinishing) return

        // Keeps one page on each side of the current page alive.
        binding?.g?.offscreenPageLimit = 1
        // An IllegalStateException here is only printed, so the pager is left in whatever state it
        // had reached.
        try {
            activity?.let { activity ->
                // Create and set ViewPager adapter
                val adapter = TabFragmentStateAdapter(activity, tabFragments)
                binding?.g?.adapter = adapter
            }

            activity?.let {
                val tabLayoutUtil = TabLayoutUtil()
                tabLayoutUtil.setupTabs(
                    it,
                    binding?.f,
                    binding?.g,
                    tabTitles,
                    childPage
                ) { position: Int ->
                    childPage = position
                }
            }
            // Jumps without animation so the rebuilt pager shows the earlier tab. ViewPager2
            // clamps an index beyond the new tab count.
            setChildPage(childPage)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /*
    fetch home index category data
     */
    var needCheckUrl = true
    fun getHomeIndexCategory() {
        viewModel?.getHomeIndexCategory()
        if (needCheckUrl) {
            // In debug builds whose host contains "admin", the probe is skipped and needCheckUrl
            // stays true.
            if (BuildConfigHelper.isDebug() && BaseUrlConstants.getHost(1).contains("admin")) {
                return
            }
            lifecycleScope.launch {
                val domains = ApiConfig.getDomains()
                val userInfoUrl = BaseUrlConstants.getHost(1)
                val result = DomainChecker.checkDomains(domains, userInfoUrl)
                // If no domain succeeds, the coroutine returns without reporting failures and
                // leaves needCheckUrl true, so the next call probes again. After a successful
                // switch, it waits one second before broadcasting.
                result.successDomain?.let {
                    ApiConfig.setRequestUrl(it)
                    delay(1000)
                } ?: return@launch
                if (result.failedDomains.isNotEmpty()) {
                    viewModel?.reportFailedDomains(result.failedDomains)
                }
                needCheckUrl = false
                // This triggers the base-URL observer in observeViewModel, which reloads
                // categories if none are held and refetches user info.
                LiveDataBus.get(AppConfig.base_url_refresh).post("")
            }
        }
    }

    override fun loadHomeData() {
        getHomeIndexCategory()
        viewModel?.getRoleConfig()
        viewModel?.getVersionIndex()
    }


    override fun observeViewModel() {
        // A non-empty list builds the tabs and turns pull-to-refresh off. An empty list keeps
        // refresh on so the user can retry.
        viewModel?.categoryGroups?.observe(viewLifecycleOwner) {
            binding?.d?.finishRefresh()
            tabs = it
            if (tabs.isNotEmpty()) {
                populateTabs()
                binding?.d?.setEnableRefresh(false)
                binding?.b?.visibility = View.INVISIBLE
            } else {
                binding?.b?.visibility = View.VISIBLE
                binding?.d?.setEnableRefresh(true)
            }
        }

        // Observed with the fragment itself as owner, not viewLifecycleOwner.
        viewModel?.showRanking?.observe(this){
            if (it){
                binding?.a?.visibility = View.VISIBLE
            }else{
                binding?.a?.visibility = View.GONE
            }
        }

        LiveDataBus.get(AppConfig.base_url_refresh).observe(this) {
            // A null or empty value counts as empty, so categories are fetched again.
            if (viewModel?.categoryGroups?.value?.isEmpty() ?: true) {
                getHomeIndexCategory()
            }
            viewModel?.getUserInfo()
        }

        viewModel?.versionData?.observe(viewLifecycleOwner) { versionData = it }

        // Pop-up info is requested only when user info is non-null and version data has already
        // arrived. If version data comes later, nothing is requested until user info is emitted
        // again.
        collectUserInfo(this) {
            it?.let { info ->
                versionData?.let {
                    viewModel?.getHomePopInfo(info, it)
                }
            }
        }
        binding?.c?.onDebounceClick {
            viewModel?.getVitalityDetail()
        }
        viewModel?.vitalityDetail?.observe(viewLifecycleOwner) {
            HintDialog(requireContext()).setTitle(it.title).setMessage(it.content).show()
        }
    }

    override fun initViews() {
        binding?.d?.let {
            it.setRefreshHeader(ClassicsHeader(it.context))
            // Pulling to refresh calls getHomeIndexCategory, so the domain probe also reruns while
            // needCheckUrl is true.
            it.setOnRefreshListener { getHomeIndexCategory() }
            it.setEnableLoadMore(false)
        }
        binding?.a?.onDebounceClick {
            ARouter.getInstance().build(RouterConstants.ROUTER_ACTIVITY_WEB_VIEW).withString("titleString", "排行榜")
                .withString("url", BaseConstants.RANKING).navigation()
        }
    }


    /**
     * Clearing the lists here means the next categoryGroups emission after the view is recreated
     * builds new fragments rather than reusing old ones.
     */
    override fun onDestroyView() {
        // Release the ViewPager adapter and the tab data
        binding?.g?.adapter = null
        tabAdapter = null
        tabFragments.clear()
        tabTitles.clear()

        super.onDestroyView()
    }

    fun setChildPage(index: Int) {
        binding?.g?.setCurrentItem(index, false)
    }
}
