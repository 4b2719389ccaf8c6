package com.obraren.game.commongamenew.drama.adapter

import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.SignItem

/** 七日签到：第几天、奖励、是否已签；第七天 (itemType == 1) 独占一行 */
class SignAdapter(data: MutableList<SignItem>) :
    BaseQuickAdapter<SignItem, BaseViewHolder>(R.layout.item_sign, data) {

    override fun convert(holder: BaseViewHolder, item: SignItem) {
        (holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = item.itemType == 1
        holder.setText(R.id.tv_day, "${item.day}")
        holder.setText(R.id.tv_reward, "+${item.rewardPoint}")
        holder.itemView.alpha = if (item.isSign) 0.5f else 1f
    }
}
