package com.obraren.game.commongamenew.drama.data

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 剧集流的一页: itemType 0-穿山甲短剧 1-快手短剧 2-广告
 */
class DramaDetailItem(override var itemType: Int = 0) : DramaBean(), MultiItemEntity {
    fun isDrama(): Boolean = itemType != 2
}
