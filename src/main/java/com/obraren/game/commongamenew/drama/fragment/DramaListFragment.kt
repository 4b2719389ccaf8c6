package com.obraren.game.commongamenew.drama.fragment

import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.StringDecoder
import com.obraren.game.commongamenew.drama.activity.DramaDetailActivity
import com.obraren.game.commongamenew.drama.adapter.DramaListRecordAdapter
import com.obraren.game.commongamenew.drama.data.DramaRecordItem
import unnamed.DramaConfig

/**
 * 短剧页的一个标签页: 该标签下的短剧
 */
class DramaListFragment @JvmOverloads constructor(private val mTabName: String = "", delay: Boolean? = false) :
    BaseFragment(R.layout.fragment_drama_list, delay) {

    private val mDramaList = mutableListOf<DramaRecordItem>()
    private val mDramaAdapter = DramaListRecordAdapter(mDramaList)

    override fun initView() {
        val rcyDrama = requireView().findViewById<RecyclerView>(R.id.rcy_drama_list)
        rcyDrama.layoutManager = GridLayoutManager(requireContext(), 3)
        rcyDrama.adapter = mDramaAdapter
        mDramaAdapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(requireContext(), DramaDetailActivity::class.java).putExtra(StringDecoder.decode(""), mDramaList[position]))
        }
    }

    override fun initData() {
        val dramaList = DramaConfig.getDramaLists()[mTabName] ?: emptyList()
        mDramaList.clear()
        dramaList.mapTo(mDramaList) { it.convertToDramaRecord().apply { watchEpisode = index } }
        mDramaAdapter.notifyDataSetChanged()
    }
}
