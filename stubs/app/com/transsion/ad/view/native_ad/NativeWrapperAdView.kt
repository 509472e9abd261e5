// Stand-in for the ad-bidding wrapper's native ad view (com.transsion.ad.view.native_ad.NativeWrapperAdView), which
// is not served: draws the ad into the binder's layout (the ad's id as its title) and counts the impression.
package com.transsion.ad.view.native_ad

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean
import com.transsion.ad.bidding.base.BiddingViewBinder
import com.transsion.ad.bidding.nativead.BiddingNativeManager
import com.transsion.wrapperad.R

class NativeWrapperAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var bean: BiddingIntermediateMaterialBean? = null
        private set

    /** How the ad's media fills its view. */
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER

    fun bindNativeView(manager: BiddingNativeManager?, binder: BiddingViewBinder?, bean: BiddingIntermediateMaterialBean?) {
        check(manager != null && !manager.isDestroyed() && binder != null && bean != null) { "nothing to bind" }
        removeAllViews()
        LayoutInflater.from(context).inflate(binder.layoutId, this, true)
        findViewById<TextView>(R.id.native_ad_title)?.text = bean.adsDTO.adId
        findViewById<ImageView>(R.id.ad_media)?.scaleType = scaleType
        this.bean = bean
    }
}
