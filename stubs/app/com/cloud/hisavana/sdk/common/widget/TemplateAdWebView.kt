// Stand-in for the ad SDK's template web view (com.cloud.hisavana.sdk.common.widget.TemplateAdWebView), which is
// not served: it adds the template bridge for the page's script and loads the ad's template page.
package com.cloud.hisavana.sdk.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import com.cloud.hisavana.sdk.AdEventCallback
import com.cloud.hisavana.sdk.bridge.HisavanaTemplateJSBridge
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO

class TemplateAdWebView(context: Context) : WebView(context) {
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun setup(adsDTO: AdsDTO, callback: AdEventCallback) {
        settings.javaScriptEnabled = true
        addJavascriptInterface(HisavanaTemplateJSBridge(this, adsDTO, callback), JS_NAME)
        adsDTO.templateUrl?.let { loadUrl(it) }
    }

    companion object {
        /** The name the template page's script calls the bridge by. */
        const val JS_NAME = "AdTemplateBridge"
    }
}
