package com.transsion.livesports.bean

import androidx.annotation.Keep

/**
 * 场景对应的配置。
 * @param sceneEntry The scene entry of the target scene.
 * @param leagueIds The league ids configured for the target scene.
 */
@Keep
data class SceneConfigItem(
    val sceneEntry: String?,
    val leagueIds: List<String>?
)
