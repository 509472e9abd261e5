/*
 * Gson wrapper for the "items" list of ProductItemResponse entries, null when absent.
 */
package com.transsion.postdetail.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProductSubjectResponse(
    @SerializedName("items") var items: List<ProductItemResponse>? = null,
)
