// Stands in for the tube service's tube request listener and result (com.kwad.sdk).
package com.kwad.sdk.api.tube.request

import com.kwad.sdk.api.tube.KSTubeChannelData

interface KSTubeLoadListener {
    fun onSuccess(result: KSTubeResult?)
    fun onError(code: Int, msg: String?)
}

class KSTubeResult(val tubeList: List<KSTubeChannelData>?)
