// Stand-in for the ad SDK's store helper (com.cloud.hisavana.sdk.common.util.PsStoreHelper), which is not served:
// the name of the app store that opens store links on this device, "" when there is none.
package com.cloud.hisavana.sdk.common.util

import android.content.Intent
import android.net.Uri
import com.cloud.sdk.commonutil.util.ContextProvider

object PsStoreHelper {
    fun getPsAppStoreName(): String {
        val context = ContextProvider.getContext()
        val pm = context.packageManager
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
        return pm.resolveActivity(intent, 0)?.loadLabel(pm)?.toString().orEmpty()
    }
}
