// Stand-in for the ad SDK's native-ad listener type (com.hisavana.common.interfacz.TAdditionalListener),
// which is not served; the app only holds it as a field type.
package com.hisavana.common.interfacz

interface TAdditionalListener
