/*
 * Holds typed references to the pre-match header: kickoff time and date, matchweek, team names and
 * logos, and the boost bar. Both inflate forms create the LinearLayout root, add it to parent only
 * when attachToParent is true, and hand it to bind, which looks each view up by id.
 */
package jn

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.transsion.livesports.R
import com.transsion.livesports.base.widget.GradientTextView
import com.transsion.livesports.detail.ui.widget.LiveSportsBoostBarView

/** Binding of ls_view_pre_match_header.xml, written as the view-binding compiler writes it. */
class PreMatchHeaderBinding(
    private val rootView: LinearLayout,
    val tvMatchTime: GradientTextView,
    val tvMatchDate: TextView,
    val tvMatchweek: TextView,
    val tvHomeName: TextView,
    val tvAwayName: TextView,
    val ivHomeLogo: ImageView,
    val ivAwayLogo: ImageView,
    val boostBar: LiveSportsBoostBarView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PreMatchHeaderBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PreMatchHeaderBinding {
            // Passing parent with attach false gives the root the parent's layout params while
            // still returning the root itself, which bind needs.
            val root = inflater.inflate(R.layout.ls_view_pre_match_header, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * A root that is not a LinearLayout makes the cast throw, and each id must be present in
         * the layout because the constructor's parameters are non-null.
         */
        @JvmStatic
        fun bind(root: View): PreMatchHeaderBinding = PreMatchHeaderBinding(
            root as LinearLayout,
            root.findViewById(R.id.tvMatchTime),
            root.findViewById(R.id.tvMatchDate),
            root.findViewById(R.id.tvMatchweek),
            root.findViewById(R.id.tvHomeName),
            root.findViewById(R.id.tvAwayName),
            root.findViewById(R.id.ivHomeLogo),
            root.findViewById(R.id.ivAwayLogo),
            root.findViewById(R.id.boostBar),
        )
    }
}
