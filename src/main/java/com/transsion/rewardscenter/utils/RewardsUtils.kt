/*
 * Small helpers for the rewards center: a toast on the application context, an event line in the
 * app log, and navigation to the member module's top-up page with the redeem type and pay type as
 * string extras.
 */
package com.transsion.rewardscenter.utils

import android.widget.Toast
import com.blankj.utilcode.util.Utils
import com.therouter.TheRouter
import com.transsion.rewardscenterapi.TopUpType
import logging.AppLogger
import viewmodel.RewardsCenterViewModel

object ToastUtils {
    fun showToast(success: Boolean, msg: String) {
        // Uses the application context, so it works without an activity.
        Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_SHORT).show()
    }
}

/** The rewards events for the analytics log. */
object EventTracker {
    /**
     * The params map is written through its toString, as key=value pairs in braces.
     */
    fun track(event: String, params: HashMap<String, String>) = AppLogger.info("rewards_event", "$event $params")
}

/** Opens the member module's top-up page for the rewards center. */
object TopUpNavigator {
    const val TOP_UP_ROUTE = "/member/top_up"

    fun open(config: RewardsCenterViewModel, type: TopUpType, payType: String?) {
        // Returns without navigating when the fragment has been collected or is not attached.
        val context = config.fragmentRef.get()?.context ?: return
        // The type travels by its enum name, for example "REDEEM".
        TheRouter.build(TOP_UP_ROUTE).withString("top_up_type", type.name).withString("pay_type", payType).navigation(context)
    }
}
