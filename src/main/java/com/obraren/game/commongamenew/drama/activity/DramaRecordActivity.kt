package com.obraren.game.commongamenew.drama.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.activity.BaseActivity
import com.obraren.game.commongamenew.drama.adapter.DramaListRecordAdapter
import com.obraren.game.commongamenew.drama.data.DramaRecordItem
import unnamed.DramaPrefs

/**
 * 观看记录
 */
open class DramaRecordActivity(layoutId: Int = R.layout.activity_drama_record) : BaseActivity(layoutId) {

    private val mRecordList = mutableListOf<DramaRecordItem>()
    private val mRecordAdapter = DramaListRecordAdapter(mRecordList)

    protected open fun getRecords(): List<DramaRecordItem> = DramaPrefs.getDramaHistory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        val rcyRecord = findViewById<RecyclerView>(R.id.rcy_drama_record)
        rcyRecord.layoutManager = GridLayoutManager(this, 3)
        rcyRecord.adapter = mRecordAdapter
        mRecordAdapter.setOnItemClickListener { _, _, position ->
            val item = mRecordList[position]
            item.index = item.watchEpisode
            startActivity(Intent(this, DramaDetailActivity::class.java).putExtra(StringDecoder.decode(""), item))
        }
    }

    override fun onResume() {
        super.onResume()
        mRecordList.clear()
        mRecordList.addAll(getRecords())
        mRecordAdapter.notifyDataSetChanged()
    }
}
