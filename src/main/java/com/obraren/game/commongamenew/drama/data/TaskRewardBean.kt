package com.obraren.game.commongamenew.drama.data

class TaskRewardBean(val data: Data? = null) {
    class Data(val taskList: List<TaskItem>? = null, val rewardPoint: Int = 0)
}
