// Stand-in for the ad SDK's rewarded holder (com.cloud.hisavana.sdk.RewardedAdHolder), which is not served: starts
// the rewarded template screen with an ad, handles its clicks and relays the screen's events to the listener.
package com.cloud.hisavana.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.cloud.hisavana.sdk.common.activity.HisavanaRewardedTemplateActivity
import com.cloud.hisavana.sdk.common.constant.TaErrorCode
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO
import com.cloud.sdk.commonutil.util.ContextProvider
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicLong

class RewardedAdHolder(private val listener: TemplateAdListener) {
    private val controller = AdController()
    private val observerId = nextId.incrementAndGet()
    private val prefix = "rewarded.$observerId"

    fun getAdController(): AdController? = controller

    fun show(from: Context, ad: AdsDTO) {
        AdEventDispatcher.register(observerId) { action, data -> onEvent(action.removePrefix(prefix), data) }
        HisavanaRewardedTemplateActivity.setActivityRef(WeakReference(this))
        val intent = Intent(from, HisavanaRewardedTemplateActivity::class.java)
            .putExtra("adBean", ad)
            .putExtra("prefix", prefix)
            .putExtra("observerId", observerId)
            .putExtra("triggerTs", System.currentTimeMillis())
        if (from !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        from.startActivity(intent)
    }

    fun destroy() = AdEventDispatcher.unregister(observerId)

    private fun onEvent(event: String, data: Any?) {
        when (event) {
            "_show" -> listener.onShow()
            "_click" -> {
                // The screen leaves the click to its holder: the ad and the touch points come with the event.
                val (bean, point) = data as Pair<*, *>
                if (bean is AdsDTO && point is DownUpPointBean) {
                    AdClickHandler.handleClick(ContextProvider.getContext(), bean, point, true, bean.adClickTracking)
                }
                listener.onClick()
            }
            "_rewarded" -> listener.onRewarded()
            "_close" -> { destroy(); listener.onClose() }
            "_error" -> { destroy(); listener.onError(data as? TaErrorCode ?: TaErrorCode(0, "unknown error")) }
        }
    }

    private companion object {
        val nextId = AtomicLong()
    }
}
