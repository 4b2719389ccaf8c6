/*
 * A wrap-content tip overlay using the same attach-to-top-activity pattern as AdBigTipsView, plus
 * a red-packet image that can be toggled per call. It inflates once and starts hidden. Each show
 * waits one second on the main thread, sets the text and image visibility, posts the attach to the
 * top activity's content root, and becomes visible. Neither show method hides on its own; the view
 * stays until hide removes it from its parent. Both show methods ignore calls while the view is
 * already visible.
 */
package com.obraren.game.commongamenew.drama.widget

import android.content.Context
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AdTipsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var contentText: TextView? = null
    /**
     * May remain null if the layout lacks iv_redpackage, in which case toggling it is skipped.
     */
    private var redPacketImage: ImageView? = null

    private val scope = CoroutineScope(Dispatchers.Main)

    init {
        initViews()
    }

    private fun initViews() {
        val layoutView = LayoutInflater.from(context).inflate(R.layout.layout_ad_tips, null)
        contentText = layoutView?.findViewById(R.id.tv_content)
        // Both lookups use safe calls, so a missing id leaves the field null instead of throwing.
        redPacketImage = layoutView?.findViewById(R.id.iv_redpackage)
        addView(layoutView)
        visibility = GONE
    }

    private fun attachToTopActivity() {
        val topActivity = ActivityUtils.getTopActivity()
        if (topActivity == null || topActivity.isFinishing || topActivity.isDestroyed) {
            return
        }
        
        val rootView = topActivity.findViewById<View>(android.R.id.content)
        if (rootView is ViewGroup) {
            rootView.post {
                addToContent(rootView)
            }
        }
    }

    private fun addToContent(rootView: ViewGroup) {
        val parent = this.parent
        if (parent is ViewGroup) {
            parent.removeView(this)
        }
        
        // Wrap-content sizing in the content FrameLayout puts the tip at its default top-start
        // position.
        rootView.addView(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        bringToFront()
    }

    fun hide() {
        visibility = GONE
        val parent = parent
        if (parent is ViewGroup) {
            parent.removeView(this)
        }
    }

    /**
     * redPacket decides whether the red-packet image shows alongside the text.
     */
    fun showTips(tips: String, redPacket: Boolean) {
        if(this@AdTipsView.visibility == VISIBLE){
            return
        }
        scope.launch {
            delay(1000)
            contentText?.text = tips
            // The image visibility is set on every call, so a false call hides an image left
            // visible by an earlier true call.
            if (redPacket){
                redPacketImage?.visibility = VISIBLE
            }else{
                redPacketImage?.visibility = GONE
            }
            attachToTopActivity()
            visibility = VISIBLE
        }

    }

    fun showDefault() {
        // The default tip always shows the red-packet image.
        showTips(StringDecoder.decode(""), true)
    }

    /**
     * Same flow as showTips, but it keeps the spans, so styled runs inside the text survive.
     */
    fun showSpanned(spanned: Spanned, redPacket: Boolean) {
        if(this@AdTipsView.visibility == VISIBLE){
            return
        }
        scope.launch {
            delay(1000)
            contentText?.text = spanned
            if (redPacket){
                redPacketImage?.visibility = VISIBLE
            }else{
                redPacketImage?.visibility = GONE
            }
            attachToTopActivity()
            visibility = VISIBLE
        }

    }

    
}
