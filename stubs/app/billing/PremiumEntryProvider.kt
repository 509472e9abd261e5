// Stand-in for the host's premium entry (paywall) provider: the unlock answer is the member module's
// (never a member here, so the preview limit applies), and the paywall entry is a plain panel with a close button.
package billing

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.therouter.TheRouter
import com.transsion.livesports.R
import com.transsion.memberapi.IPremiumApi

class PremiumEntryProvider {
    /** Whether the user's premium unlocks the content: only for a member. */
    fun isEnabled(): Boolean = TheRouter.get(IPremiumApi::class.java)?.isMember() == true

    fun createEntryView(
        context: Context,
        orientation: Int,
        onDismiss: () -> Unit,
        onReady: () -> Unit,
        extra: Any?,
        page: String,
        entryFrom: String,
        sceneId: String,
        matchId: String,
    ): View = LinearLayout(context).apply {
        id = R.id.ls_premium_paywall
        orientation(this, orientation)
        addView(TextView(context).apply { setText(R.string.ls_premium_paywall_title) })
        addView(TextView(context).apply {
            id = R.id.ls_premium_paywall_close
            setText(R.string.ls_premium_paywall_close)
            setOnClickListener { onDismiss() }
        })
        post { onReady() }
    }

    private fun orientation(layout: LinearLayout, fullscreen: Int) {
        layout.orientation = if (fullscreen == 1) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
    }
}
