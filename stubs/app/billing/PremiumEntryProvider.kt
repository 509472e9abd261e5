// Stand-in for the host's premium (billing) service: nobody has paid here, so isEnabled answers false
// (the preview limit applies), and the paywall entry is a plain panel with a close button.
package billing

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.transsion.livesports.R

class PremiumEntryProvider {
    /** Whether the user's premium unlocks the content: never, as no purchase is made here. */
    fun isEnabled(): Boolean = false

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
