// Stand-in for the ad SDK's interstitial holder (com.cloud.hisavana.sdk.InterstitialAdHolder), which is not served:
// starts the interstitial template screen with an ad and relays the screen's broadcasts to the listener.
package com.cloud.hisavana.sdk

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.cloud.hisavana.sdk.common.activity.HisavanaInterstitialTemplateActivity
import com.cloud.hisavana.sdk.common.constant.TaErrorCode
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicLong

class InterstitialAdHolder(context: Context, private val listener: TemplateAdListener) {
    private val context = context.applicationContext
    private val controller = AdController()
    private val prefix = "${this.context.packageName}.interstitial.${nextId.incrementAndGet()}"
    private var receiver: BroadcastReceiver? = null

    fun getAdController(): AdController? = controller

    fun show(from: Context, ad: AdsDTO) {
        register()
        HisavanaInterstitialTemplateActivity.setActivityRef(WeakReference(this))
        val intent = Intent(from, HisavanaInterstitialTemplateActivity::class.java)
            .putExtra("mAdBean", ad)
            .putExtra("BroadCastPrefix", prefix)
        if (from !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        from.startActivity(intent)
    }

    fun destroy() {
        receiver?.let { context.unregisterReceiver(it) }
        receiver = null
    }

    private fun register() {
        if (receiver != null) return
        val filter = IntentFilter()
        SUFFIXES.forEach { filter.addAction(prefix + it) }
        receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                when (intent.action?.removePrefix(prefix)) {
                    "_show" -> listener.onShow()
                    "_click" -> listener.onClick()
                    "_close" -> { destroy(); listener.onClose() }
                    "_error" -> {
                        destroy()
                        listener.onError(TaErrorCode(intent.getIntExtra("error_code", 0), intent.getStringExtra("error_msg").orEmpty()))
                    }
                }
            }
        }.also { ContextCompat.registerReceiver(context, it, filter, ContextCompat.RECEIVER_NOT_EXPORTED) }
    }

    private companion object {
        val nextId = AtomicLong()
        val SUFFIXES = listOf("_show", "_click", "_close", "_error")
    }
}
