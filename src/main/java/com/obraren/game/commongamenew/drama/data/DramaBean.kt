package com.obraren.game.commongamenew.drama.data

import com.bytedance.sdk.dp.DPDrama
import com.google.gson.Gson
import java.io.Serializable

/**
 * 短剧数据, 由 Gson 从服务端或本地缓存读出, 通过 Intent 传递。同一部剧以 id 判断。
 */
open class DramaBean : Serializable {
    var id: Long = 0
    var title: String? = null
    var coverImage: String? = null
    var desc: String? = null
    var scriptName: String? = null
    var scriptAuthor: String? = null
    var type: String? = null
    var status: Int = 0 // 0-已完结
    var total: Int = 0
    var index: Int = 1 // 当前集数
    var videoSource: String? = null

    // 字段同名, 经 JSON 转为另一类型
    private fun <T> convert(clazz: Class<T>): T = Gson().let { it.fromJson(it.toJson(this), clazz) }

    fun convertToDPDrama(): DPDrama = convert(DPDrama::class.java)

    fun convertToDramaDetail(): DramaDetailItem = convert(DramaDetailItem::class.java)

    fun convertToDramaRecord(): DramaRecordItem = convert(DramaRecordItem::class.java)

    override fun equals(other: Any?): Boolean = other is DramaBean && other.id == id

    override fun hashCode(): Int = id.hashCode()

    companion object {
        fun copy(drama: DramaBean): DramaBean = drama.convert(DramaBean::class.java)
    }
}
