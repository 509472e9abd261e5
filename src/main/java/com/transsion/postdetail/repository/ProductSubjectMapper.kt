package com.transsion.postdetail.repository

import com.transsion.moviedetailapi.bean.Media
import com.transsion.postdetail.bean.ProductItemBean
import com.transsion.postdetail.bean.ProductSubjectBean
import com.transsion.postdetail.bean.ProductSubjectResponse

/** The products' wire form to the app's: each product's video becomes a [Media] that plays its address. */
object ProductSubjectMapper {
    fun map(response: ProductSubjectResponse): ProductSubjectBean =
        ProductSubjectBean(response.items?.map { item ->
            ProductItemBean(
                product = item.product,
                video = item.video?.let { Media(video = it.videoAddress?.url, videoAddress = it.videoAddress, cover = it.cover) },
            )
        })
}
