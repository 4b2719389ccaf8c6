/*
 * Abstract base activity: its only constructor passes the layout id up, it lazily creates a
 * ViewModelProvider for activity-scoped ViewModels, and it reports whether the activity is still
 * alive.
 */
package com.obraren.game.commongamenew.activity

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * activity基类
 */
abstract class BaseActivity : AppCompatActivity {

    private var activityViewModelProvider: ViewModelProvider? = null

    constructor(layoutId: Int) : super(layoutId)

    /**
     * 获取activity级别的ViewModel
     *
     * 当Activity依附的Fragment销毁时，ViewModel不会销毁
     */
    protected open fun <T : ViewModel> getActivityScopeViewModel(clazz: Class<T>): T {
        // Built once on first use, then reused for every later lookup.
        if (activityViewModelProvider == null) {
            activityViewModelProvider = ViewModelProvider(this)
        }
        return activityViewModelProvider!!.get(clazz)
    }

    /**
     * 返回当前activity生命周期是否正常
     */
    open fun isRunning(): Boolean {
        return !this.isDestroyed && !this.isFinishing
    }
}
