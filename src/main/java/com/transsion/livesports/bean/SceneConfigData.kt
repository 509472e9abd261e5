package com.transsion.livesports.bean

import androidx.annotation.Keep

/**
 * 各场景的配置集合。
 * @see [SceneConfigItem]
 * @param sceneConfigs The list of the configs for different scenes.
 */
@Keep
data class SceneConfigData(
    val sceneConfigs: List<SceneConfigItem>?
)
