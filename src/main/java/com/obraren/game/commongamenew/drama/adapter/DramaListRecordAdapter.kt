package com.obraren.game.commongamenew.drama.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.DramaRecordItem

/** 观看记录：封面、剧名、看到第几集 */
class DramaListRecordAdapter(data: MutableList<DramaRecordItem>) :
    BaseQuickAdapter<DramaRecordItem, BaseViewHolder>(R.layout.item_drama_record, data) {

    override fun convert(holder: BaseViewHolder, item: DramaRecordItem) {
        Glide.with(context).load(item.coverImage).into(holder.getView<ImageView>(R.id.iv_cover))
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_episode, "${item.watchEpisode}/${item.total}")
    }
}
