/*
 * Holds typed references to the match card layout: team names, logos, scores, the status text and
 * its container, and the boost bar. Both inflate forms build the root and pass it to bind, which
 * looks each view up by id once, so callers reuse the binding instead of searching the view tree.
 */
package jn

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.imageview.ShapeableImageView
import com.transsion.livesports.R
import com.transsion.livesports.base.widget.GradientTextView
import com.transsion.livesports.detail.ui.widget.LiveSportsBoostBarView

/** Binding of ls_view_match_card.xml, written as the view-binding compiler writes it. */
class MatchCardBinding(
    private val rootView: ConstraintLayout,
    val tvHomeName: TextView,
    val tvAwayName: TextView,
    val ivHomeLogo: ShapeableImageView,
    val ivAwayLogo: ShapeableImageView,
    val tvHomeScore: GradientTextView,
    val tvAwayScore: GradientTextView,
    val tvStatus: GradientTextView,
    val statusContainer: View,
    val boostBar: LiveSportsBoostBarView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * JvmStatic exposes these companion functions as static methods, so Java callers can call
         * MatchCardBinding.inflate directly.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): MatchCardBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MatchCardBinding {
            // Attach stays false so the call returns the card root; a non-null parent still
            // supplies its layout params.
            val root = inflater.inflate(R.layout.ls_view_match_card, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a ConstraintLayout, or the cast throws ClassCastException.
         */
        @JvmStatic
        fun bind(root: View): MatchCardBinding = MatchCardBinding(
            root as ConstraintLayout,
            root.findViewById(R.id.tvHomeName),
            root.findViewById(R.id.tvAwayName),
            root.findViewById(R.id.ivHomeLogo),
            root.findViewById(R.id.ivAwayLogo),
            root.findViewById(R.id.tvHomeScore),
            root.findViewById(R.id.tvAwayScore),
            root.findViewById(R.id.tvStatus),
            root.findViewById(R.id.statusContainer),
            root.findViewById(R.id.boostBar),
        )
    }
}
