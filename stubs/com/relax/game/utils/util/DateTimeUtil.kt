// Stands in for the maker's date utility (com.relax.game.utils.util), not served by any registry.
package com.relax.game.utils.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateTimeUtil {

    enum class FormatTimeType(val pattern: String) {
        HHmmss_en("HH:mm:ss")
    }

    fun formatTime(time: Long, type: FormatTimeType): String =
        SimpleDateFormat(type.pattern, Locale.getDefault()).format(Date(time))

    fun isToday(time: Long): Boolean {
        val day = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        return day.format(Date(time)) == day.format(Date())
    }
}
