package com.obraren.game.commongamenew.drama.data

/**
 * 观看记录或收藏的短剧
 */
class DramaRecordItem : DramaBean() {
    var watchEpisode: Int = 1 // 看到第几集
}
