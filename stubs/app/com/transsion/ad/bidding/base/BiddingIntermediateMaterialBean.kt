// Stand-in for the ad-bidding SDK's material bean (com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean),
// which is not served: the winning ad of a load for its scene (a 16:9 image unless given other material).
package com.transsion.ad.bidding.base

import com.cloud.hisavana.sdk.data.bean.response.AdsDTO

open class BiddingIntermediateMaterialBean(
    val sceneId: String = "",
    val adsDTO: AdsDTO = AdsDTO(adId = sceneId),
    val nativeInfo: NativeInfo? = NativeInfo(listOf(AdImage(1280, 720))),
    val plans: AdPlans? = null,
)

class NativeInfo(val imageList: List<AdImage>? = null, val nativeAdWrapper: NativeAdWrapper? = null)

class NativeAdWrapper(val nativeAd: Any? = null)

class AdImage(val width: Int, val height: Int)

class AdPlans(val adMaterialList: List<AdMaterial>? = null)

class AdMaterial(val image: MaterialSize? = null, val video: MaterialSize? = null)

class MaterialSize(val width: Int? = null, val height: Int? = null)
