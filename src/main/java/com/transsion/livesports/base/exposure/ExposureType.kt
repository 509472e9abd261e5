package com.transsion.livesports.base.exposure

/**
 * 曝光场景类型，用于区分不同页面/卡片下的曝光统计维度。
 */
enum class ExposureType {

    /**
     * 普通垂直信息流卡片。
     */
    VERTICAL_FEED,

    /**
     * 垂直嵌套横向滚动。
     */
    NEST_HORIZONTAL,
}
