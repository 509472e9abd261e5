// Stand-in for the ad SDK's native-ad media view (com.hisavana.mediation.ad.TMediaView): a plain
// frame the wrapper view places the ad's media in.
package com.hisavana.mediation.ad

import android.content.Context
import android.widget.FrameLayout

class TMediaView(context: Context) : FrameLayout(context)
