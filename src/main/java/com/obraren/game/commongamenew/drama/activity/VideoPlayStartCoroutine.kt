/*
 * Suspends for 50 ms, then asks the activity's tube page to play the page at the stored index.
 * Nothing happens if no tube page is set.
 */
package com.obraren.game.commongamenew.drama.activity

import kotlinx.coroutines.delay

internal class VideoPlayStartCoroutine(
    private val activity: DramaDetailActivity,
    private val index: Int
) {
    suspend fun execute() {
        delay(50)
        activity.mKsTubePage?.playSelectPage(index)
    }
}
