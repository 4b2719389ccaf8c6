package com.obraren.game.commongamenew.drama.data

class NewUserCheckAdData(val data: Data? = null) {
    class Data(val openNeedWatch: Boolean? = null) // 新手红包是否需要看视频
}
