// Stands in for the short-drama content service's listeners (com.bytedance.sdk.dp): the callbacks the app overrides.
package com.bytedance.sdk.dp

abstract class IDPDrawListener {
    open fun onDPPageChange(position: Int, map: MutableMap<String, Any>?) {}
    open fun onDPVideoPlay(map: MutableMap<String, Any>?) {}
    open fun onDPVideoPause(map: MutableMap<String, Any>?) {}
    open fun onDPVideoContinue(map: MutableMap<String, Any>?) {}
    open fun onDPVideoCompletion(map: MutableMap<String, Any>?) {}
}

abstract class IDPDramaListener : IDPDrawListener() {
    /** Told by the app once the reward for a blocked episode has arrived. */
    interface Callback {
        fun onDramaRewardArrived()
    }

    open fun onDramaSwitch(map: MutableMap<String, Any>?) {}
    open fun isNeedBlock(drama: DPDrama?, index: Int, map: MutableMap<String, Any>?): Boolean = false
    open fun showAdIfNeeded(drama: DPDrama?, callback: Callback?, map: MutableMap<String, Any>?) {}
}

abstract class IDPAdListener {
    open fun onDPAdShow(map: MutableMap<String, Any>?) {}
    open fun onDPAdPlayStart(map: MutableMap<String, Any>?) {}
    open fun onDPAdPlayPause(map: MutableMap<String, Any>?) {}
    open fun onDPAdPlayContinue(map: MutableMap<String, Any>?) {}
    open fun onDPAdPlayComplete(map: MutableMap<String, Any>?) {}
}
