package com.obraren.game.commongamenew.drama.data

class DramaRecordDataBean(val data: Data? = null) {
    class Data(val recordList: List<DramaRecordItem>? = null)
}
