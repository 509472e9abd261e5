/*
 * Describes one product linked to a subject and video as parsed by Gson, with price, originalPrice
 * and discount kept as raw strings that may be null. likeCount and shareCount are non-null longs
 * that stay 0 when their keys are absent.
 */
package com.transsion.postdetail.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The fields are var, so holders of an instance can change them in place, for example raising
 * likeCount from 0 to 1.
 */
@Keep
data class ProductItem(
    @SerializedName("subjectId") var subjectId: String? = null,
    @SerializedName("videoId") var videoId: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("price") var price: String? = null,
    @SerializedName("originalPrice") var originalPrice: String? = null,
    @SerializedName("icon") var icon: String? = null,
    @SerializedName("imageUrl") var imageUrl: String? = null,
    @SerializedName("videoText") var videoText: String? = null,
    @SerializedName("link") var link: String? = null,
    @SerializedName("ctaText") var ctaText: String? = null,
    @SerializedName("discount") var discount: String? = null,
    @SerializedName("platform") var platform: String? = null,
    @SerializedName("likeCount") var likeCount: Long = 0,
    @SerializedName("shareCount") var shareCount: Long = 0
)
