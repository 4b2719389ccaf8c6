package com.obraren.game.commongamenew.drama.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.DramaIndexItem

/** 选集：当前集高亮，未解锁的集显示锁 */
class DramaIndexSelectAdapter(
    data: MutableList<DramaIndexItem>,
    private var curIndex: Int,
    private val unlockSet: Set<Int>
) : BaseQuickAdapter<DramaIndexItem, BaseViewHolder>(R.layout.item_drama_index_select, data) {

    fun setCurIndex(index: Int) {
        curIndex = index
    }

    override fun convert(holder: BaseViewHolder, item: DramaIndexItem) {
        holder.setText(R.id.tv_index, item.index.toString())
        holder.setTextColor(R.id.tv_index, if (item.index == curIndex) Color.RED else Color.DKGRAY)
        holder.setGone(R.id.iv_lock, unlockSet.contains(item.index))
    }
}
