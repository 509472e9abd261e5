// Stand-in for the ad-bidding SDK's native-ad view (com.transsion.ad.view.native_ad.NativeWrapperAdView):
// binding a manager's material lays out its media or icon view (ids ad_media / ad_icon) and an ad label;
// a click goes to the manager.
package com.transsion.ad.view.native_ad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.hisavana.mediation.ad.TIconView
import com.hisavana.mediation.ad.TMediaView
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean
import com.transsion.ad.bidding.nativead.BiddingNativeManager
import com.transsion.wrapperad.R

class NativeWrapperAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    fun bindNativeView(manager: BiddingNativeManager, sceneId: String, material: BiddingIntermediateMaterialBean?) {
        removeAllViews()
        if (material == null) return
        val creative = if (manager.hasMediaView()) TMediaView(context).apply { id = R.id.ad_media }
        else TIconView(context).apply { id = R.id.ad_icon }
        addView(creative, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(TextView(context).apply { text = context.getString(R.string.ad_label) })
        setOnClickListener { manager.onAdClicked() }
    }
}
