// Stand-in for the ad-bidding wrapper's native ad view (com.transsion.ad.view.native_ad.NativeWrapperAdView), which
// is not served: binding a manager's material either draws the ad into a binder's layout (the ad's id as its
// title) or lays out its media or icon view (ids ad_media / ad_icon) with an ad label, a click going to the manager.
package com.transsion.ad.view.native_ad

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.hisavana.mediation.ad.TIconView
import com.hisavana.mediation.ad.TMediaView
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

    fun bindNativeView(manager: BiddingNativeManager, sceneId: String, material: BiddingIntermediateMaterialBean?) {
        removeAllViews()
        if (material == null) return
        val creative = if (manager.hasMediaView()) TMediaView(context).apply { id = R.id.ad_media }
        else TIconView(context).apply { id = R.id.ad_icon }
        addView(creative, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(TextView(context).apply { text = context.getString(R.string.ad_label) })
        setOnClickListener { manager.onAdClicked() }
        bean = material
    }
}
