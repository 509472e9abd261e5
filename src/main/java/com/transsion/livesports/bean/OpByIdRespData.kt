/*
 * Wraps a single optional OperateItem, which stays null when absent.
 */
package com.transsion.livesports.bean

import androidx.annotation.Keep

@Keep
data class OpByIdRespData(
    val item: OperateItem? = null
)
