/*
 * Handles the result of a tube load for one DramaDetailItem. On success it takes the first
 * returned tube, loads its content page with the item's index as the watch episode number, and
 * swaps that page's fragment into the given FrameLayout through the fragment's
 * childFragmentManager. Empty results and errors change nothing.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.widget.FrameLayout
import com.kwad.sdk.api.KsTubePage
import com.kwad.sdk.api.tube.request.KSTubeLoadListener
import com.kwad.sdk.api.tube.request.KSTubeResult
import com.obraren.game.commongamenew.drama.data.DramaDetailItem

class DramaTubeLoadListener(
    private val item: DramaDetailItem,
    private val page: KsTubePage,
    private val fragment: DramaFeedFragment,
    private val layout: FrameLayout
) :
    KSTubeLoadListener {
    override fun onSuccess(result: KSTubeResult?) {
        // Returns early once the fragment is no longer added, so no child transaction is started
        // on it.
        if (!fragment.isAdded) return
        if (result?.tubeList != null && result.tubeList.size > 0) {
            // Only the first tube in the list is used; an empty or null list skips loading.
            val tubeData = result.tubeList.get(0)
            tubeData.setWatchEpisodeNum(item.index)
            val tubePageLoadResult = page.loadTubeContentPage(tubeData)
            // commitAllowingStateLoss lets the replace proceed even after the fragment's state was
            // saved, accepting that this change may be lost.
            fragment.childFragmentManager.beginTransaction()
                .replace(layout.id, tubePageLoadResult.fragment)
                .commitAllowingStateLoss()
        }
    }

    override fun onError(code: Int, msg: String?) {
    }
}
