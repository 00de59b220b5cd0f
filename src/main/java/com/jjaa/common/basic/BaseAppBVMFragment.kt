/*
 * Fragment base that creates its view model and binding in onCreateView. Once the view exists, it
 * calls initViews, observeViewModel and loadHomeData in that order. provideViewModel gives
 * fragments and activities their single view model.
 */
package com.jjaa.common.basic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.viewbinding.ViewBinding

/** The owner's view model, made by [create] the first time. */
@Suppress("UNCHECKED_CAST")
fun <VM : BaseViewModel> ViewModelStoreOwner.provideViewModel(create: () -> VM): VM =
    ViewModelProvider(this, viewModelFactory { addInitializer(BaseViewModel::class) { create() } })[BaseViewModel::class.java] as VM

abstract class BaseAppBVMFragment<A : FragmentActivity, VB : ViewBinding, VM : BaseViewModel>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : Fragment() {
    var binding: VB? = null
    /**
     * Scoped to the fragment's own store, so it outlives the view and is kept after onDestroyView.
     */
    var viewModel: VM? = null

    abstract fun createViewModel(): VM
    abstract fun initViews()
    abstract fun observeViewModel()
    abstract fun loadHomeData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // provideViewModel stores every owner's model under the BaseViewModel key, so
        // createViewModel runs only while the store holds none. Later calls return that instance
        // cast to VM.
        viewModel = provideViewModel { createViewModel() }
        return inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        observeViewModel()
        loadHomeData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // binding is null between onDestroyView and the next onCreateView, so subclasses must
        // treat it as nullable.
        binding = null
    }
}
