// Stands in for the ad service's ad source types (com.xm.ark).
package com.xm.ark.adcore.global

object AdSourceType {
    const val REWARD_VIDEO = 1
    const val FULL_VIDEO = 2
    const val BANNER = 3
}
