package com.transsion.version.update

import com.tencent.mmkv.MMKV

/** The update module's key-value store. */
object MmkvStore {
    fun mmkv(): MMKV = MMKV.mmkvWithID("app_update")
}
