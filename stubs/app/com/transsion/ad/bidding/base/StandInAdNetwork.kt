// Part of the ad-bidding stand-ins (not a real SDK class): the ad network behind the stand-in managers. A load
// for a scene in noFillScenes fails (the setting tests use); any other load wins a material bean for its scene,
// the preloaded one when there is one.
package com.transsion.ad.bidding.base

object StandInAdNetwork {
    const val NO_FILL = 1001
    val noFillScenes = mutableSetOf<String>()
    val preloaded = mutableMapOf<String, BiddingIntermediateMaterialBean>()

    fun load(sceneId: String): BiddingIntermediateMaterialBean? =
        if (sceneId in noFillScenes) null else preloaded.remove(sceneId) ?: BiddingIntermediateMaterialBean(sceneId)

    fun preload(sceneId: String) {
        if (sceneId !in noFillScenes) preloaded[sceneId] = BiddingIntermediateMaterialBean(sceneId)
    }
}
