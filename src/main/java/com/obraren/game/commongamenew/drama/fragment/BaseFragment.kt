/*
 * Base Fragment that inflates the given layout and drives subclass setup. onViewCreated calls
 * initView, then initData only when delay is exactly false, so both true and null defer it.
 * initData also runs again each time the fragment goes from hidden to shown. Subclasses can fetch
 * ViewModels scoped to the host activity.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

abstract class BaseFragment(layoutId: Int, val delay: Boolean? = false) : Fragment(layoutId) {

    private lateinit var activityViewModelProvider: ViewModelProvider
    /**
     * The provider is created on first call, so calling this before the fragment is attached makes
     * requireActivity throw.
     */
    protected open fun <T : ViewModel> getActivityScopeViewModel(clazz: Class<T>): T {
        if (!::activityViewModelProvider.isInitialized) {
            activityViewModelProvider = ViewModelProvider(requireActivity())
        }
        return activityViewModelProvider.get(clazz)
    }

    abstract fun initView()
    abstract fun initData()
    open fun handleIntent(){}

    protected open val isRunning: Boolean
        get() {
            // False when there is no host activity, the fragment is detached, or the activity is
            // finishing or destroyed.
            val activity = activity ?: return false
            return !isDetached && !activity.isFinishing && !activity.isDestroyed
        }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            initData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // A null delay fails this comparison, so initData is skipped then too.
        if(delay == false){
            initData()
        }
    }
}
