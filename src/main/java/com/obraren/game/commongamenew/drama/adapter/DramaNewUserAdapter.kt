package com.obraren.game.commongamenew.drama.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.DramaBean

/** 新用户推荐剧：封面与剧名 */
class DramaNewUserAdapter(data: MutableList<DramaBean>) :
    BaseQuickAdapter<DramaBean, BaseViewHolder>(R.layout.item_drama_new_user, data) {

    override fun convert(holder: BaseViewHolder, item: DramaBean) {
        Glide.with(context).load(item.coverImage).into(holder.getView<ImageView>(R.id.iv_cover))
        holder.setText(R.id.tv_title, item.title)
    }
}
