// Stand-in for MMKV (com.tencent:mmkv), whose native library does not load on the JVM: the members
// the app calls, stored for real in the application's SharedPreferences (one file per MMKV id).
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun putString(key: String, value: String?): SharedPreferences.Editor =
        prefs.edit().putString(key, value).also { it.apply() }

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun putInt(key: String, value: Int): SharedPreferences.Editor = prefs.edit().putInt(key, value).also { it.apply() }

    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    fun putLong(key: String, value: Long): SharedPreferences.Editor = prefs.edit().putLong(key, value).also { it.apply() }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor =
        prefs.edit().putBoolean(key, value).also { it.apply() }

    companion object {
        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV =
            MMKV(Utils.getApp().getSharedPreferences("mmkv_$mmapID", Context.MODE_PRIVATE))
    }
}
