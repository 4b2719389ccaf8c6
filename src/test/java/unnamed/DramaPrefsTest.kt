/*
 * Exercises DramaPrefs over its MMKV store. Daily counters reset once their stored time falls on
 * an earlier day. History, like and collect lists keep one entry per drama id. Unlocked episodes
 * are merged per drama on top of the free ones, and flags have defaults and the user id is made
 * once. kv() opens the raw store so a test can write a past time under a time key and then watch
 * the getter reset.
 */
package unnamed

import android.os.SystemClock
import android.text.format.DateUtils
import com.obraren.game.commongamenew.GameApplication
import com.obraren.game.commongamenew.drama.data.DramaBean
import com.obraren.game.commongamenew.drama.data.DramaRecordItem
import com.relax.game.utils.util.MmkvUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DramaPrefsTest {
    /**
     * Exactly one day before now, which is always an earlier calendar day.
     */
    private val yesterday = System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS
    private fun kv() = MmkvUtil.getMmkv(GameApplication.getContext())
    private fun record(id: Long, episode: Int) = DramaRecordItem().apply { this.id = id; title = "t$id"; watchEpisode = episode }

    @Test
    fun dailyCountsResetOnANewDay() {
        assertEquals(0, DramaPrefs.getLotteryCashCount())
        DramaPrefs.setLotteryCashCount(3)
        assertEquals(3, DramaPrefs.getLotteryCashCount())
        kv().putLong(DramaPrefs.lotteryCashTimeKey, yesterday)
        assertEquals(0, DramaPrefs.getLotteryCashCount())
        // Reading after the reset also writes 0 back to the count key; the -1 default would show
        // if the key were missing.
        assertEquals(0, kv().getInt(DramaPrefs.lotteryCashCountKey, -1))

        DramaPrefs.setBackNotificationShowCount(2)
        assertEquals(2, DramaPrefs.getBackNotificationShowCount())
        kv().putLong(DramaPrefs.backNotificationShowTimeKey, yesterday)
        assertEquals(0, DramaPrefs.getBackNotificationShowCount())

        DramaPrefs.setCount(4)
        DramaPrefs.setCurrentAdcount(7)
        DramaPrefs.setIsShow(yesterday)
        // A show time from yesterday makes today's count 0 and resets the ad count to 1, not 0.
        assertEquals(0, DramaPrefs.getTodayCount())
        assertEquals(1, DramaPrefs.getCurrentAdcount())
        // DateUtils.isToday reads the framework clock, which Robolectric keeps apart from the real one
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        DramaPrefs.setIsShow(System.currentTimeMillis())
        // With the framework clock synced to real time, a show time of now returns the stored
        // count of 4.
        assertEquals(4, DramaPrefs.getTodayCount())
    }

    @Test
    fun historyLikeAndCollectListsKeepOneEntryPerDramaLatestLast() {
        DramaPrefs.addDramaHistory(record(1, 2))
        DramaPrefs.addDramaHistory(record(2, 1))
        // Adding drama 1 again replaces its entry and moves it to the end, so the order becomes 2,
        // 1 with episode 5.
        DramaPrefs.addDramaHistory(record(1, 5))
        val history = DramaPrefs.getDramaHistory()
        assertEquals(listOf(2L, 1L), history.map { it.id })
        assertEquals(5, history[1].watchEpisode)
        // The returned list is a copy; clearing it leaves the two stored entries.
        history.clear()
        assertEquals(2, DramaPrefs.getDramaHistory().size)

        val like = DramaBean().apply { id = 9; title = "liked" }
        DramaPrefs.addDramaLike(like)
        // A second like with the same id 9 is not added, even without a title.
        DramaPrefs.addDramaLike(DramaBean().apply { id = 9 })
        assertEquals(1, DramaPrefs.getDramaLike().size)
        assertTrue(DramaPrefs.getDramaLike().contains(like))
        DramaPrefs.removeDramaLike(like)
        assertTrue(DramaPrefs.getDramaLike().isEmpty())

        DramaPrefs.addDramaCollect(record(3, 4))
        DramaPrefs.addDramaCollect(record(4, 1))
        // Removal matches by id only: record(3, 0) removes the stored record 3 with episode 4.
        DramaPrefs.removeDramaCollect(record(3, 0))
        assertEquals(listOf(4L), DramaPrefs.getDramaCollect().map { it.id })
    }

    @Test
    fun unlockedIndexesAreKeptPerDramaOnTopOfTheFreeEpisodes() {
        // With nothing stored every index from 1 to getMaxIndex is unlocked; the checks below show
        // that range is 1..5.
        assertEquals((1..DramaConfig.getMaxIndex()).toSet(), DramaPrefs.getUnlockedIndexes(1L))
        DramaPrefs.addUnlockedIndexes(1L, setOf(7, 8))
        DramaPrefs.addUnlockedIndexes(1L, setOf(8, 9))
        DramaPrefs.addUnlockedIndexes(2L, setOf(12))
        assertEquals((1..5).toSet() + setOf(7, 8, 9), DramaPrefs.getUnlockedIndexes(1L))
        assertEquals((1..5).toSet() + 12, DramaPrefs.getUnlockedIndexes(2L))
        assertEquals((1..5).toSet(), DramaPrefs.getUnlockedIndexes(3L))
        // The merged set for drama 1 is stored as the array [7,8,9], with 8 kept once.
        assertTrue(kv().getString(DramaPrefs.dramaUnlockIndexKey, "")!!.contains("[7,8,9]"))
    }

    @Test
    fun flagsStartOnAndTheUserIdIsMadeOnce() {
        assertTrue(DramaPrefs.getDramaFeedSlideGuide() && DramaPrefs.newUserRed && DramaPrefs.isFirstStart())
        DramaPrefs.setDramaFeedSlideGuide(false)
        DramaPrefs.newUserRed = false
        assertTrue(!DramaPrefs.getDramaFeedSlideGuide() && !DramaPrefs.getNewUserRed())
        assertEquals(1, DramaPrefs.getUserLevel())
        assertEquals("0", DramaPrefs.getNotEnoughMoney())
        val id = DramaPrefs.getUserId()
        // 36 characters, the length of a hyphenated UUID string; the second call returns the same
        // id, so it is stored on first use.
        assertEquals(36, id.length)
        assertEquals(id, DramaPrefs.getUserId())
    }
}
