package com.obraren.game.commongamenew.drama.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.WithdrawItem

/** 提现档位列表，selectPosition 为选中档位 */
class WithdrawAdapter(data: MutableList<WithdrawItem>, private var selectPosition: Int) :
    BaseQuickAdapter<WithdrawItem, BaseViewHolder>(R.layout.item_withdraw, data) {

    fun setSelectPosition(position: Int) {
        selectPosition = position
    }

    override fun convert(holder: BaseViewHolder, item: WithdrawItem) {
        holder.setText(R.id.tv_amount, "${item.amount}")
        holder.setText(R.id.tv_level, "Lv.${item.level}")
        holder.itemView.setBackgroundColor(if (holder.layoutPosition == selectPosition) Color.parseColor("#FFE082") else Color.WHITE)
        holder.itemView.alpha = if (item.state == 0) 1f else 0.5f
    }
}
