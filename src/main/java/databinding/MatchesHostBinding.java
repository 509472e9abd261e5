/*
 * Binds the ls_fragment_matches_host layout. Its LinearLayout root holds a title bar with a back
 * icon, a row for sport tabs, a loading progress bar and the ViewPager2 for sport pages.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager2.widget.ViewPager2;

import androidx.viewbinding.ViewBinding;

import com.transsion.livesports.R;

/** View binding of res/layout/ls_fragment_matches_host.xml, as the view binding compiler writes it. */
public final class MatchesHostBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ImageView lsIvMatchesBack;
    public final LinearLayout lsLlMatchesSportTabs;
    public final LinearLayout lsMatchesTitleBar;
    public final ProgressBar lsPbMatchesHostLoading;
    public final ViewPager2 lsVpMatchesSport;

    private MatchesHostBinding(LinearLayout rootView, ImageView lsIvMatchesBack, LinearLayout lsLlMatchesSportTabs,
                               LinearLayout lsMatchesTitleBar, ProgressBar lsPbMatchesHostLoading, ViewPager2 lsVpMatchesSport) {
        this.rootView = rootView;
        this.lsIvMatchesBack = lsIvMatchesBack;
        this.lsLlMatchesSportTabs = lsLlMatchesSportTabs;
        this.lsMatchesTitleBar = lsMatchesTitleBar;
        this.lsPbMatchesHostLoading = lsPbMatchesHostLoading;
        this.lsVpMatchesSport = lsVpMatchesSport;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static MatchesHostBinding inflate(LayoutInflater inflater) {
        // The root must be a LinearLayout or the cast throws ClassCastException. It is built
        // without a parent, so its layout_* attributes are dropped and the caller attaches
        // getRoot. Each lookup searches only inside this root, and an id missing from the layout
        // leaves its field null.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.ls_fragment_matches_host, null, false);
        return new MatchesHostBinding(root, root.findViewById(R.id.ls_iv_matches_back),
                root.findViewById(R.id.ls_ll_matches_sport_tabs), root.findViewById(R.id.ls_matches_title_bar),
                root.findViewById(R.id.ls_pb_matches_host_loading), root.findViewById(R.id.ls_vp_matches_sport));
    }
}
