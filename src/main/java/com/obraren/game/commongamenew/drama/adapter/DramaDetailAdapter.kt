package com.obraren.game.commongamenew.drama.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.data.DramaDetailItem

/**
 * 推荐流：每页一部剧（或广告 itemType == 2），curPosition 为当前播放页，绑定时交给 ConvertListener 播放
 */
class DramaDetailAdapter(
    val activity: Activity,
    var curPosition: Int,
    data: MutableList<DramaDetailItem>,
    private val collectList: List<DramaDetailItem>
) : BaseQuickAdapter<DramaDetailItem, BaseViewHolder>(R.layout.item_drama_detail, data) {
    private var mConvertListener: ConvertListener? = null

    interface ConvertListener {
        fun convert(position: Int, item: DramaDetailItem, view: View)
    }

    fun setConvertListener(listener: ConvertListener) {
        mConvertListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: DramaDetailItem) {
        val isAd = item.itemType == 2
        holder.setGone(R.id.ad_container, !isAd)
        holder.setGone(R.id.layout_drama, isAd)
        if (!isAd) {
            holder.setText(R.id.tv_title, item.title)
            holder.setText(R.id.btn_to_detail, "${item.index}/${item.total}")
            holder.getView<ImageView>(R.id.btn_collect).setImageResource(
                if (collectList.contains(item)) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off
            )
        }
        mConvertListener?.convert(holder.layoutPosition, item, holder.itemView)
    }
}
