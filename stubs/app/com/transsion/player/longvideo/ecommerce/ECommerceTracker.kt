// Stand-in for the analytics service's e-commerce shop reporter (com.transsion.player.longvideo.ecommerce.ECommerceTracker):
// logs each report.
package com.transsion.player.longvideo.ecommerce

import android.util.Log
import com.transsion.player.longvideo.ecommerce.bean.ECommerceProductItem

object ECommerceTracker {
    private const val TAG = "ECommerceTracker"

    fun reportCloseClick(pageName: String, contentId: String?) = Log.i(TAG, "close page=$pageName sid=$contentId")

    fun reportPageShow(pageName: String, contentId: String?) = Log.i(TAG, "show page=$pageName sid=$contentId")

    fun reportProductExposure(pageName: String, contentId: String?, blockTitle: String?, item: ECommerceProductItem) =
        Log.i(TAG, "exposure page=$pageName sid=$contentId block=$blockTitle product=${item.subjectId}")
}
