// Stands in for the maker's MMKV helper (com.relax.game.utils.util), not served by any registry:
// MMKV's native library cannot load on the JVM, so values are kept in SharedPreferences.
package com.relax.game.utils.util

import android.content.Context
import android.content.SharedPreferences

object MmkvUtil {

    fun getMmkv(context: Context): Mmkv = Mmkv(context.getSharedPreferences("mmkv", Context.MODE_PRIVATE))

    /** Reads as SharedPreferences; each put is written at once, as MMKV does. */
    class Mmkv(private val prefs: SharedPreferences) : SharedPreferences by prefs {
        fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).commit()
        fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).commit()
        fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).commit()
        fun putString(key: String, value: String?) = prefs.edit().putString(key, value).commit()
    }
}
