// Stands in for the short-drama tube service's entry (com.kwad.sdk), which no registry serves.
package com.kwad.sdk.api

import com.kwad.sdk.api.tube.KSTubeParam

object KsAdSDK {
    @JvmStatic
    fun getLoadManager(): KsAdSDK = this

    fun loadTubePage(scene: KsScene, param: KSTubeParam): KsTubePage = KsTubePage(scene)
}
