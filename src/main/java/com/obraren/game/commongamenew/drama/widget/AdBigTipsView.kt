/*
 * A full-screen tip overlay that attaches itself to the content root of whichever activity is on
 * top. It inflates its layout once and starts hidden. Each show method waits one second on the
 * main thread, sets the text, schedules the attach and becomes visible. showSpanned hides again
 * after three more seconds, while showTips stays until hide is called. hide detaches the view, so
 * the next show re-attaches to the activity on top at that time.
 */
package com.obraren.game.commongamenew.drama.widget

import android.content.Context
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AdBigTipsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var tipsText: TextView? = null

    /**
     * On the Main dispatcher, delays suspend without blocking and view updates run on the UI
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    init {
        initViews()

    }

    private fun initViews() {
        // With a null parent the inflated root's layout params are dropped, and addView gives it
        // FrameLayout defaults.
        val layoutView = LayoutInflater.from(context).inflate(R.layout.layout_ad_bigtips, null)
        tipsText = layoutView?.findViewById(R.id.tv_content)
        addView(layoutView)
        visibility = GONE
    }

    private fun attachToTopActivity() {
        val topActivity = ActivityUtils.getTopActivity()
        // With no usable activity nothing is attached, yet the caller still sets the view visible.
        if (topActivity == null || topActivity.isFinishing || topActivity.isDestroyed) {
            return
        }
        
        val rootView = topActivity.findViewById<View>(android.R.id.content)
        if (rootView is ViewGroup) {
            // post delays the attach until the root's message queue reaches it, so the view turns
            // visible before it is added.
            rootView.post {
                addToContent(rootView)
            }
        }
    }

    private fun addToContent(rootView: ViewGroup) {
        // A view can have only one parent, and adding it while still attached would throw
        // IllegalStateException.
        val parent = this.parent
        if (parent is ViewGroup) {
            parent.removeView(this)
        }
        
        // MATCH_PARENT covers the whole content area, and bringToFront draws it above its
        // siblings.
        rootView.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        bringToFront()
    }

    fun hide() {
        visibility = GONE
        val parent = parent
        if (parent is ViewGroup) {
            parent.removeView(this)
        }
    }

    fun showSpanned(spanned: Spanned) {
        if(this@AdBigTipsView.visibility == VISIBLE){
            return
        }
        scope.launch {
            delay(1000)
            tipsText?.text = spanned
            attachToTopActivity()
            visibility = VISIBLE

            // The tip appears 1 s after the call and is removed at 4 s.
            delay(3000)
            hide()
        }

    }

    fun showTips(tips: String) {
        if(this@AdBigTipsView.visibility == VISIBLE){
            return
        }
        scope.launch {
            delay(1000)
            tipsText?.text = tips
            attachToTopActivity()
            visibility = VISIBLE
        }

    }

    fun showDefault() {
        showTips(StringDecoder.decode(""))
    }

}
