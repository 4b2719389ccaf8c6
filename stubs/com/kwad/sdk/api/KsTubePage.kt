// Stands in for the tube service's tube page (com.kwad.sdk). A tube request answers with the tubes of the ids
// asked for; the content page plays the requested episode once shown: it asks the app's isNeedBlock, for a
// blocked episode calls showAdIfNeeded and plays only after the app's RewardCallback, and reports the start
// to the page and video listeners with the episode in the item's tube data.
package com.kwad.sdk.api

import android.app.Activity
import com.bytedance.sdk.dp.PlayerFragment
import com.kwad.sdk.api.tube.KSTubeChannelData
import com.kwad.sdk.api.tube.request.KSTubeLoadListener
import com.kwad.sdk.api.tube.request.KSTubeResult

class KsTubePage internal constructor(val scene: KsScene) {
    interface InteractListener {
        fun onTubeChannelClick(channelData: KSTubeChannelData?)
        fun isNeedBlock(item: KsContentPage.ContentItem?): Boolean
        fun showAdIfNeeded(activity: Activity?, item: KsContentPage.ContentItem?, callback: RewardCallback?)
    }

    interface RewardCallback {
        fun onRewardArrived()
        fun onRewardFail(code: Int)
    }

    private var pageListener: KsContentPage.PageListener? = null
    private var videoListener: KsContentPage.VideoListener? = null
    private var interactListener: InteractListener? = null
    private var tube: KSTubeChannelData? = null
    private var episode = 1
    private var playingEpisode = 0
    private val fragment = PlayerFragment().apply { onShow = { if (playingEpisode != episode) play(episode) } }

    fun setPageListener(listener: KsContentPage.PageListener?) {
        pageListener = listener
    }

    fun setVideoListener(listener: KsContentPage.VideoListener?) {
        videoListener = listener
    }

    fun setPageInteractListener(listener: InteractListener?) {
        interactListener = listener
    }

    fun requestTube(ids: List<Long>, listener: KSTubeLoadListener) {
        listener.onSuccess(KSTubeResult(ids.map { KSTubeChannelData(it) }))
    }

    fun loadTubeContentPage(tubeData: KSTubeChannelData): KsContentPage {
        tube = tubeData
        episode = tubeData.episodeNumber
        return KsContentPage(fragment)
    }

    fun playSelectPage(index: Int) {
        episode = index
        if (fragment.shown) play(index)
    }

    fun destroy() {
        fragment.onShow = null
    }

    private fun play(index: Int) {
        val tubeId = tube?.tubeId ?: return
        val item = KsContentPage.ContentItem(KSTubeChannelData(tubeId).apply { setWatchEpisodeNum(index) })
        val interact = interactListener
        if (interact == null || !interact.isNeedBlock(item)) return start(item)
        interact.showAdIfNeeded(fragment.activity, item, object : RewardCallback {
            override fun onRewardArrived() = start(item)
            override fun onRewardFail(code: Int) {}
        })
    }

    private fun start(item: KsContentPage.ContentItem) {
        playingEpisode = item.tubeData.episodeNumber
        pageListener?.onPageEnter(item)
        videoListener?.onVideoPlayStart(item)
    }
}
