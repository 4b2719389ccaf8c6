/*
 * A NestedScrollView that tells one registered listener each time a nested scroll stops.
 * setScrollListener replaces any earlier listener. stopNestedScroll runs the normal handling first
 * and then calls onScrollStopped, and does nothing extra when no listener has been set.
 */
package com.obraren.game.commongamenew.drama.widget

import android.content.Context
import android.util.AttributeSet

import androidx.core.widget.NestedScrollView

/**
 * 嵌套滚动停止时回调监听器
 */
public class DramaNestedScrollView : NestedScrollView {
    private var mScrollStateChangeListener: ScrollStateChangeListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    public fun setScrollListener(scrollStateChangeListener: ScrollStateChangeListener) {
        mScrollStateChangeListener = scrollStateChangeListener
    }

    public override fun stopNestedScroll() {
        super.stopNestedScroll()
        mScrollStateChangeListener ?.onScrollStopped()
    }

    public interface ScrollStateChangeListener {

        public fun onScrollStopped()
    }
}
