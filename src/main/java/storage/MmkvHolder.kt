package storage

import com.tencent.mmkv.MMKV

/** The sports module's key-value store. */
object MmkvHolder {
    fun getMmkv(): MMKV = MMKV.mmkvWithID("livesports")
}
