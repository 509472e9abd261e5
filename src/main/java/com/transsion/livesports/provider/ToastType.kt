package com.transsion.livesports.provider

/**
 * 通用 Toast 展示样式。
 */
enum class ToastType {
    /** 普通提示 */
    INFO,

    /** 警告类提示 */
    WARN,

    /** 成功类提示 */
    SUCCESS,
}
