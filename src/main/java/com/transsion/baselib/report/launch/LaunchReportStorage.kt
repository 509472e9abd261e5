package com.transsion.baselib.report.launch

import com.tencent.mmkv.MMKV

/**
 * Key-value store kept across launches (daily counters and their dates).
 */
object LaunchReportStorage {
    fun getStorage(): MMKV = MMKV.mmkvWithID("launch_report")
}
