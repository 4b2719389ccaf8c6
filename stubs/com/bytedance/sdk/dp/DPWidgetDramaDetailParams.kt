// Stands in for the short-drama content service's widget parameters (com.bytedance.sdk.dp). The plain player
// has no close button, offset, channel name or follow button: those settings have nothing to act on.
package com.bytedance.sdk.dp

import android.view.View

class DPWidgetDramaDetailParams private constructor() {
    internal var mDrama: DPDrama? = null
    internal var mListener: IDPDramaListener? = null

    fun drama(drama: DPDrama?) = apply { mDrama = drama }
    fun listener(listener: IDPDramaListener?) = apply { mListener = listener }
    fun bottomOffset(offset: Int) = this
    fun hideClose(hide: Boolean, onClose: View.OnClickListener?) = this

    companion object {
        @JvmStatic
        fun obtain() = DPWidgetDramaDetailParams()
    }
}

class DPWidgetDrawParams private constructor() {
    internal var mListener: IDPDrawListener? = null
    internal var mAdListener: IDPAdListener? = null

    fun listener(listener: IDPDrawListener?) = apply { mListener = listener }
    fun adListener(listener: IDPAdListener?) = apply { mAdListener = listener }
    fun drawChannelType(type: Int) = this
    fun hideClose(hide: Boolean, onClose: View.OnClickListener?) = this
    fun hideChannelName(hide: Boolean) = this
    fun hideFollow(hide: Boolean) = this

    companion object {
        @JvmStatic
        fun obtain() = DPWidgetDrawParams()
    }
}
