package com.obraren.game.commongamenew.drama.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.LotteryItem

/** 九宫格抽奖：中间格为抽奖按钮，selectPosition 为转动中高亮的格子 */
class LotteryAdapter(data: MutableList<LotteryItem>, var selectPosition: Int) :
    BaseQuickAdapter<LotteryItem, BaseViewHolder>(R.layout.item_lottery, data) {

    override fun convert(holder: BaseViewHolder, item: LotteryItem) {
        holder.setGone(R.id.btn_lottery, !item.selected)
        holder.setGone(R.id.tv_amount, item.selected)
        holder.setText(R.id.tv_amount, "${item.withdrawAmount}")
        holder.setBackgroundColor(
            R.id.layout_item,
            if (holder.layoutPosition == selectPosition) Color.parseColor("#FFE082") else Color.WHITE
        )
    }
}
