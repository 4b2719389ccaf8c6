// Stands in for the ad service's request (com.xm.ark): the ad position asked for.
package com.xm.ark.base.common.ad

class SceneAdRequest(val adProductId: String)
