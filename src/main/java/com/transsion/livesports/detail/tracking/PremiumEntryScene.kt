/*
 * Pairs each entry scene with a fixed, slash-separated scene id string.
 */
package com.transsion.livesports.detail.tracking

enum class PremiumEntryScene(val sceneId: String) {
    BANNER("sport_player/vip_banner"),
    PREVIEW_TIP("sport_player/unlock_toast"),
    PREVIEW_ENDED("sport_player/vip_page")
}
