/*
 * Activity base that injects router extras, inflates and sets its binding, and obtains its view
 * model. It then calls initView, initData, observeData and observeViewModel in that order.
 */
package com.lorsario.xiangcai

import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.alibaba.android.arouter.launcher.ARouter
import com.jjaa.common.basic.BaseViewModel
import com.jjaa.common.basic.provideViewModel

abstract class BaseAppBVMActivity<VB : ViewBinding, VM : BaseViewModel>(
    private val inflate: (LayoutInflater) -> VB
) : FragmentActivity() {
    lateinit var binding: VB
    var viewModel: VM? = null

    abstract fun createViewModel(): VM
    abstract fun initView(savedInstanceState: Bundle?)
    abstract fun initData()
    open fun observeData() {}
    open fun observeViewModel() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs first so that fields filled from the route's extras are ready for
        // initView.
        ARouter.getInstance().inject(this)
        binding = inflate(layoutInflater)
        setContentView(binding.root)
        // Created before initView so that subclasses can use viewModel there.
        viewModel = provideViewModel { createViewModel() }
        initView(savedInstanceState)
        initData()
        observeData()
        observeViewModel()
    }
}
