// Stand-in for the ad SDK's native ad (com.cloud.hisavana.sdk.common.bean.TaNativeInfo), which is not served.
package com.cloud.hisavana.sdk.common.bean

import com.cloud.hisavana.sdk.data.bean.response.AdsDTO

class TaNativeInfo(val adItem: AdsDTO? = null)
