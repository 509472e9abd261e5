// Stand-in for the analytics SDK's premium-entry reporter: logs entry exposures and clicks.
package tracking

import android.util.Log
import com.transsion.livesports.detail.tracking.PremiumEntryScene

class PremiumEntryTracker {
    private val exposed = mutableSetOf<PremiumEntryScene>()

    fun updateExposure(scene: PremiumEntryScene, visible: Boolean, matchId: String) {
        if (visible && exposed.add(scene)) Log.d(TAG, "exposure ${scene.sceneId} $matchId")
        if (!visible) exposed.remove(scene)
    }

    fun reportClick(scene: PremiumEntryScene, matchId: String): String {
        Log.d(TAG, "click ${scene.sceneId} $matchId")
        return getEntryFrom(scene)
    }

    fun getEntryFrom(scene: PremiumEntryScene): String = scene.sceneId

    fun clear() = exposed.clear()

    companion object {
        private const val TAG = "PremiumEntryTracker"
    }
}
