// Stand-in for the analytics service's e-commerce reporter (analytics is an outside service); logs only.
package dm

import android.util.Log
import com.transsion.home.bean.EcommerceSkuItem
import com.transsion.livesports.bean.OperateItem

object EcommerceTracker {
    fun trackZoneLoaded() = Log.i("Analytics", "ecommerce_zone_loaded")

    fun trackRowShown(item: OperateItem?, position: Int) = Log.i("Analytics", "ecommerce_row_show ${item?.title} $position")

    fun trackSkuShown(item: EcommerceSkuItem) = Log.i("Analytics", "ecommerce_sku_show ${item.subjectId} ${item.name}")

    fun trackSkuClick(item: EcommerceSkuItem) = Log.i("Analytics", "ecommerce_sku_click ${item.subjectId} ${item.name}")
}
