package com.obraren.game.commongamenew.drama.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.AllRecordBean

/** 提现记录：金额与时间 */
class ReflectionRecordAdapter(data: List<AllRecordBean.Record>) :
    BaseQuickAdapter<AllRecordBean.Record, BaseViewHolder>(R.layout.item_reflection_record, data.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: AllRecordBean.Record) {
        holder.setText(R.id.tv_amount, item.amount)
        holder.setText(R.id.tv_time, item.createTime)
    }
}
