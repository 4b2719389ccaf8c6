package com.obraren.game.commongamenew.drama.data

class SignDataBean(val data: Data? = null) {
    class Data(val signList: List<SignItem>? = null, val isTodaySign: Boolean = false)
}
