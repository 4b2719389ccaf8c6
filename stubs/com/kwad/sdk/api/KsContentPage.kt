// Stands in for the tube service's content page (com.kwad.sdk): a plain empty view, with the listener types
// the app implements. Once shown, the page's tube plays the episode asked for.
package com.kwad.sdk.api

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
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

/** The page's plain empty view; it tells its tube page when it is shown. */
class TubeFragment : Fragment() {
    internal var onShow: (() -> Unit)? = null
    internal var shown = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onResume() {
        super.onResume()
        shown = true
        onShow?.invoke()
    }

    override fun onPause() {
        super.onPause()
        shown = false
    }
}
