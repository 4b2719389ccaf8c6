package com.obraren.game.commongamenew.drama.data

/**
 * 任务: taskType 1-看视频 2-看剧; state 0-未完成 1-可领取
 */
class TaskItem(
    val id: Long = 0,
    val taskType: Int = 0,
    val state: Int = 0,
    val remainingTimes: Int = 0,
    val title: String = "",
    val rewardPoint: Int = 0
)
