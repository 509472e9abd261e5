package com.transsion.livesports.viewmodel

import com.transsion.livesports.bean.OperateItem

/** The outcome of refreshing one custom op by id. */
sealed class CustomOpResult(val opId: String) {
    class Success(opId: String, val result: OperateItem) : CustomOpResult(opId)
    class Failure(opId: String, val message: String?) : CustomOpResult(opId)
}
