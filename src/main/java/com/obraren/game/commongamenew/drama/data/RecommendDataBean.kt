package com.obraren.game.commongamenew.drama.data

class RecommendDataBean(val data: Data? = null) {
    class Data(val recommendList: List<DramaBean>? = null)
}
