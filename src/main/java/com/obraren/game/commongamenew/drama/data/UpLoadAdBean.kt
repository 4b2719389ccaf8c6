package com.obraren.game.commongamenew.drama.data

class UpLoadAdBean(val data: Data? = null) {
    class Data(val userLevel: UserLevel? = null)

    class UserLevel(val addExp: Int = 0, val currentExp: Int = 0, val level: Int = 0, val targetExp: Int = 0)
}
