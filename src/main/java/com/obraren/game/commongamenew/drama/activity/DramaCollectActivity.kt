package com.obraren.game.commongamenew.drama.activity

import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.DramaRecordItem
import unnamed.DramaPrefs

/**
 * 我的收藏
 */
class DramaCollectActivity : DramaRecordActivity(R.layout.activity_drama_collect) {

    override fun getRecords(): List<DramaRecordItem> = DramaPrefs.getDramaCollect()
}
