package com.obraren.game.commongamenew.drama.data

class TaskDataBean(val data: Data? = null) {
    class Data(val taskList: List<TaskItem>? = null)
}
