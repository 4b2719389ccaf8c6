// Stands in for the tube service's content page (com.kwad.sdk): a plain empty view, with the listener types
// the app implements. Once shown, the page's tube plays the episode asked for.
package com.kwad.sdk.api

import androidx.fragment.app.Fragment
import com.kwad.sdk.api.tube.KSTubeChannelData

class KsContentPage internal constructor(val fragment: Fragment) {
    /** The episode playing: its tube data carries the episode number. */
    class ContentItem(val tubeData: KSTubeChannelData)

    interface PageListener {
        fun onPageEnter(item: ContentItem?)
        fun onPageResume(item: ContentItem?)
        fun onPagePause(item: ContentItem?)
        fun onPageLeave(item: ContentItem?)
    }

    interface VideoListener {
        fun onVideoPlayStart(item: ContentItem?)
        fun onVideoPlayPaused(item: ContentItem?)
        fun onVideoPlayResume(item: ContentItem?)
        fun onVideoPlayCompleted(item: ContentItem?)
        fun onVideoPlayError(item: ContentItem?, what: Int, extra: Int)
    }
}

