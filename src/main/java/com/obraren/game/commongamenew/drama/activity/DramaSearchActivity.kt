package com.obraren.game.commongamenew.drama.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.activity.BaseActivity
import com.obraren.game.commongamenew.drama.adapter.DramaListRecordAdapter
import com.obraren.game.commongamenew.drama.data.DramaRecordItem
import unnamed.DramaConfig

/**
 * 搜索: 在已有的短剧列表中按剧名查找
 */
class DramaSearchActivity : BaseActivity(R.layout.activity_drama_search) {

    private val mResultList = mutableListOf<DramaRecordItem>()
    private val mResultAdapter = DramaListRecordAdapter(mResultList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        val rcyResult = findViewById<RecyclerView>(R.id.rcy_drama_search)
        rcyResult.layoutManager = GridLayoutManager(this, 3)
        rcyResult.adapter = mResultAdapter
        mResultAdapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this, DramaDetailActivity::class.java).putExtra(StringDecoder.decode(""), mResultList[position]))
        }
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { v, _, _ ->
            search(v.text.toString().trim())
            true
        }
    }

    private fun search(keyword: String) {
        mResultList.clear()
        if (keyword.isNotEmpty()) {
            DramaConfig.getDramaLists().values.flatten().distinct()
                .filter { it.title?.contains(keyword) == true }
                .mapTo(mResultList) { it.convertToDramaRecord().apply { watchEpisode = index } }
        }
        mResultAdapter.notifyDataSetChanged()
    }
}
