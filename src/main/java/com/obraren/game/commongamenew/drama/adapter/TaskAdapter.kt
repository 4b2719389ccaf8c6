package com.obraren.game.commongamenew.drama.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.TaskItem

/** 任务列表：标题、奖励、剩余次数，可领取 (state == 1) 时按钮高亮；btn_task 由调用方处理点击 */
class TaskAdapter(data: MutableList<TaskItem>) :
    BaseQuickAdapter<TaskItem, BaseViewHolder>(R.layout.item_task, data) {

    override fun convert(holder: BaseViewHolder, item: TaskItem) {
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_reward, "+${item.rewardPoint}")
        holder.setText(R.id.tv_remain, "${item.remainingTimes}")
        holder.getView<View>(R.id.btn_task).alpha = if (item.state == 1) 1f else 0.8f
    }
}
