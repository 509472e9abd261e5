// Stand-in for the ad SDK's ad controller type (com.cloud.hisavana.sdk.AdController), which is not served; the
// template screens only read it from their holder.
package com.cloud.hisavana.sdk

open class AdController
