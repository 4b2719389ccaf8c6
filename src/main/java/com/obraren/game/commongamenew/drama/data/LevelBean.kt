package com.obraren.game.commongamenew.drama.data

class LevelBean {
    class Data
}
