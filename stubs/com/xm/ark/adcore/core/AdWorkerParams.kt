// Stands in for the ad service's worker parameters (com.xm.ark): the container a banner or splash ad shows in.
package com.xm.ark.adcore.core

import android.view.ViewGroup

class AdWorkerParams {
    @set:JvmName("putBannerContainer")
    var bannerContainer: ViewGroup? = null

    fun setBannerContainer(container: ViewGroup?) {
        bannerContainer = container
    }
}
