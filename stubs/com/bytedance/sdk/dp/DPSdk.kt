// Stands in for the short-drama content service (com.bytedance.sdk.dp), which no registry serves. A widget's
// fragment is a plain empty view; once shown it plays the requested episode: it asks the app's isNeedBlock,
// for a blocked episode calls showAdIfNeeded and plays only after the app's callback, and reports the start
// with onDPVideoPlay, the episode number in the map under the key the app reads ("", the hidden string).
package com.bytedance.sdk.dp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

object DPSdk {
    @JvmStatic
    fun factory(): DPSdk = this

    fun createDramaDetail(params: DPWidgetDramaDetailParams): IDPWidget = DramaWidget(params)

    fun createDraw(params: DPWidgetDrawParams): IDPWidget = object : IDPWidget() {
        init {
            fragment.onShow = { params.mListener?.onDPVideoPlay(mutableMapOf()) }
        }
    }
}

abstract class IDPWidget {
    val fragment = PlayerFragment()

    open fun setCurrentDramaIndex(index: Int) {}

    fun destroy() {
        fragment.onShow = null
    }
}

private class DramaWidget(private val params: DPWidgetDramaDetailParams) : IDPWidget() {
    private var index = params.mDrama?.index ?: 1
    private var playingEpisode = 0

    init {
        fragment.onShow = { if (playingEpisode != index) play(index) }
    }

    override fun setCurrentDramaIndex(index: Int) {
        this.index = index
        if (fragment.shown) play(index)
    }

    private fun play(episode: Int) {
        val listener = params.mListener ?: return
        val map = mutableMapOf<String, Any>("" to episode)
        if (!listener.isNeedBlock(params.mDrama, episode, map)) return start(listener, episode, map)
        listener.showAdIfNeeded(params.mDrama, object : IDPDramaListener.Callback {
            override fun onDramaRewardArrived() = start(listener, episode, map)
        }, map)
    }

    private fun start(listener: IDPDramaListener, episode: Int, map: MutableMap<String, Any>) {
        playingEpisode = episode
        params.mDrama?.index = episode
        listener.onDPVideoPlay(map)
    }
}

/** The player's plain empty view; it tells its widget when it is shown. */
class PlayerFragment : Fragment() {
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
