/*
 * Binds the live sports detail screen's views by id once and hands them out as typed fields.
 * inflate builds the view tree and passes it to bind, which looks up every view and groups the
 * views of included layouts into small holder classes. All fields are fixed at bind time, so a
 * view the layout swaps in later is not reflected here.
 */
package binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.transsion.livesports.R
import com.transsion.livesports.detail.ui.widget.LiveSportsCountdownView
import com.transsion.livesports.detail.ui.widget.LiveSportsMatchCardView
import com.transsion.livesports.detail.ui.widget.LiveSportsPlayListView
import com.transsion.livesports.detail.ui.widget.LiveSportsPreMatchHeaderView
import com.transsion.livesports.detail.ui.widget.player.LiveSportsLivePlayerView
import com.transsion.livesports.detail.ui.widget.player.LiveSportsVodPlayerView

/** Binding of ls_fragment_live_sports_detail.xml, written as the view-binding compiler writes it. */
class LiveSportsDetailBinding(
    private val rootView: ConstraintLayout,
    val navBar: NavBar,
    val flPlayerArea: FrameLayout,
    val premiumPreviewBanner: Part,
    val coordinatorLayout: CoordinatorLayout,
    val layoutNotify: Notify,
    val layoutPreviewTip: PreviewTip,
    val layoutPremiumEnded: PremiumEnded,
    val layoutPreviewHint: Part,
    val flPlayerContainer: FrameLayout,
    val flPlaybackContent: FrameLayout,
    val livePlayerView: LiveSportsLivePlayerView,
    val vodPlayerView: LiveSportsVodPlayerView,
    val flLandscapePremium: FrameLayout,
    val flPortraitPremium: FrameLayout,
    val ivTopBg: ImageView,
    val preMatchHeader: LiveSportsPreMatchHeaderView,
    val countdownView: LiveSportsCountdownView,
    val matchCardView: LiveSportsMatchCardView,
    val playListView: LiveSportsPlayListView,
    val layoutBoost: FrameLayout,
    val tabLayout: TabLayout,
    val vTabIndicator: View,
    val viewPager: ViewPager2,
    val skeletonRoot: View,
) : ViewBinding {
    /**
     * Returns the ConstraintLayout that bind cast the root to, so callers get that type without a
     * cast of their own.
     */
    override fun getRoot(): ConstraintLayout = rootView

    /**
     * Holders for included layouts: root is the include's own view. The other fields are found by
     * id from the screen root, not from the include, so if an id appeared twice the first match in
     * the whole tree would fill it.
     */
    class NavBar(val root: View, val btnBack: View, val btnShare: View, val btnReminders: View)

    class Notify(val root: View, val tvNotifyText: TextView, val ivNotifyIcon: ImageView, val pbNotifyLoading: ProgressBar)

    class PreviewTip(val root: View, val btnPreviewTime: TextView)

    class PremiumEnded(val root: View, val ivPremiumPreviewBack: View)

    /**
     * Part keeps only the root of an include whose inner views this binding does not reach.
     */
    class Part(val root: View)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LiveSportsDetailBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LiveSportsDetailBinding {
            // The tree is inflated without attaching so it can be bound before it is added. A
            // non-null parent still supplies the root's layout params, while a null one drops the
            // root's layout_ attributes.
            val root = inflater.inflate(R.layout.ls_fragment_live_sports_detail, parent, false)
            // If attachToParent is true but the parent is null, nothing is attached, and the
            // unattached tree is still bound and returned.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The layout root must be a ConstraintLayout, or the cast fails with ClassCastException.
         * Each other view's class comes from the constructor parameter it fills, so the layout
         * must declare that id with that class.
         */
        @JvmStatic
        fun bind(root: View): LiveSportsDetailBinding = LiveSportsDetailBinding(
            root as ConstraintLayout,
            NavBar(root.findViewById(R.id.navBar), root.findViewById(R.id.btnBack), root.findViewById(R.id.btnShare), root.findViewById(R.id.btnReminders)),
            root.findViewById(R.id.flPlayerArea),
            Part(root.findViewById(R.id.premiumPreviewBanner)),
            root.findViewById(R.id.coordinatorLayout),
            Notify(root.findViewById(R.id.layoutNotify), root.findViewById(R.id.tvNotifyText), root.findViewById(R.id.ivNotifyIcon), root.findViewById(R.id.pbNotifyLoading)),
            PreviewTip(root.findViewById(R.id.layoutPreviewTip), root.findViewById(R.id.btnPreviewTime)),
            PremiumEnded(root.findViewById(R.id.layoutPremiumEnded), root.findViewById(R.id.ivPremiumPreviewBack)),
            Part(root.findViewById(R.id.layoutPreviewHint)),
            root.findViewById(R.id.flPlayerContainer),
            root.findViewById(R.id.flPlaybackContent),
            root.findViewById(R.id.livePlayerView),
            root.findViewById(R.id.vodPlayerView),
            root.findViewById(R.id.flLandscapePremium),
            root.findViewById(R.id.flPortraitPremium),
            root.findViewById(R.id.ivTopBg),
            root.findViewById(R.id.preMatchHeader),
            root.findViewById(R.id.countdownView),
            root.findViewById(R.id.matchCardView),
            root.findViewById(R.id.playListView),
            root.findViewById(R.id.layoutBoost),
            root.findViewById(R.id.tabLayout),
            root.findViewById(R.id.vTabIndicator),
            root.findViewById(R.id.viewPager),
            root.findViewById(R.id.skeletonRoot),
        )
    }
}
