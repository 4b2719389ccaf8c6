// Stands in for the ad service's listener base (com.xm.ark): every callback the app overrides, doing nothing.
package com.xm.ark.ext

import com.xm.ark.adcore.core.bean.AdExtraRewardInfo
import com.xm.ark.adcore.core.bean.ErrorInfo
import com.xm.ark.adcore.core.bean.ExtraRewardInfo

open class SimpleAdListenerExt {
    open fun onAdLoaded() {}
    open fun onAdFailed(msg: String?) {}
    open fun onAdShowed() {}
    open fun onAdShowFailed() {}
    open fun onAdShowFailed(errorInfo: ErrorInfo?) {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onVideoFinish() {}
    open fun onSkippedVideo() {}
    open fun onRewardFinish() {}
    open fun onStimulateSuccess() {}
    open fun onStimulateFail(errorInfo: ErrorInfo?) {}
    open fun onAdExtraReward(info: ExtraRewardInfo?) {}
    open fun onAdExtraReward(info: AdExtraRewardInfo?) {}
}
