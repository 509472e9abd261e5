// Stand-in for the ad-bidding wrapper's view-binder store (sz.SceneBinderStore), which is not served: every scene
// draws its native ad into the wrapper's native card layout.
package sz

import android.content.Context
import com.transsion.ad.bidding.base.BiddingViewBinder
import com.transsion.wrapperad.R

object SceneBinderStore {
    fun get(context: Context, sceneId: String): BiddingViewBinder? = BiddingViewBinder(R.layout.wrapper_native_ad_card)
}
