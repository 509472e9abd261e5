// Stand-in for the ad-bidding wrapper's renderer factory (adrender.AdRendererFactory), which is not served: the
// scene's view binder from the binder store.
package adrender

import android.content.Context
import com.transsion.ad.bidding.base.AdRenderer
import sz.SceneBinderStore

object AdRendererFactory {
    fun create(context: Context, sceneName: String): AdRenderer? = SceneBinderStore.get(context, sceneName)
}
