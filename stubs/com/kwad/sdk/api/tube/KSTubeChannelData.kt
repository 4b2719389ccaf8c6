// Stands in for the tube service's tube data (com.kwad.sdk): a tube's id and the episode to watch.
package com.kwad.sdk.api.tube

class KSTubeChannelData(val tubeId: Long) {
    var episodeNumber = 1
        private set

    fun setWatchEpisodeNum(num: Int) {
        episodeNumber = num
    }
}
