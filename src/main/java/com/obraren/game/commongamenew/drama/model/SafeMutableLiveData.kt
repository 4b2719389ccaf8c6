/*
 * Extends MutableLiveData so that each safeObserve call first removes every observer of the
 * previously used owner, which leaves at most one owner's observers attached through this path.
 */
package com.obraren.game.commongamenew.drama.model

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.lang.ref.WeakReference

/**
 * 观察前会先移除上一个 LifecycleOwner 的观察者，使用时
 * 请调用[ SafeMutableLiveData.safeObserve]  代替[ SafeMutableLiveData.observe]
 */
class SafeMutableLiveData<T> : MutableLiveData<T>() {

    /**
     * Held weakly so an old owner can be garbage-collected. If the reference has been cleared,
     * removal is skipped.
     */
    private var lastLifecycleOwner: WeakReference<LifecycleOwner>? = null

    fun safeObserve(owner: LifecycleOwner, observer: Observer<T>) {
        val lifecycleOwner = lastLifecycleOwner
        if (lifecycleOwner != null) {
            val last = lifecycleOwner.get()
            if (last != null) {
                this.removeObservers(last)
            }
        }
        lastLifecycleOwner = WeakReference(owner)
        observe(owner, observer)
    }
}
