/*
 * Gson wrapper holding a nullable list of ProductItemBean entries under "items".
 */
package com.transsion.postdetail.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProductSubjectBean(
    @SerializedName("items") var items: List<ProductItemBean>? = null,
)
