// Stand-in for the ad SDK's base of its page bridges (com.cloud.hisavana.sdk.bridge.HisavanaAdJsBridge), which is
// not served; the template bridge only extends it.
package com.cloud.hisavana.sdk.bridge

import android.webkit.WebView

open class HisavanaAdJsBridge(protected val webView: WebView)
