// Stand-in for the ad SDK's native-ad icon view (com.hisavana.mediation.ad.TIconView): a plain image view.
package com.hisavana.mediation.ad

import android.content.Context
import android.widget.ImageView

class TIconView(context: Context) : ImageView(context)
