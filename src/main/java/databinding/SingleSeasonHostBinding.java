/*
 * Binds the ls_fragment_single_season_host layout. Its LinearLayout root holds a title bar with a
 * back icon and a title text, a matches tab text, a table tab text and a ViewPager2 named pager.
 * Nothing here links the tab texts to pager pages; that is left to the code using the binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.transsion.livesports.R;

/** View binding of res/layout/ls_fragment_single_season_host.xml, as the view binding compiler writes it. */
public final class SingleSeasonHostBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ImageView lsIvSingleSeasonBack;
    public final LinearLayout lsSingleSeasonTitleBar;
    public final TextView lsTvSingleSeasonMatchesTab;
    public final TextView lsTvSingleSeasonTableTab;
    public final TextView lsTvSingleSeasonTitle;
    public final ViewPager2 pager;

    private SingleSeasonHostBinding(LinearLayout rootView, ImageView lsIvSingleSeasonBack, LinearLayout lsSingleSeasonTitleBar,
                                    TextView lsTvSingleSeasonMatchesTab, TextView lsTvSingleSeasonTableTab,
                                    TextView lsTvSingleSeasonTitle, ViewPager2 pager) {
        this.rootView = rootView;
        this.lsIvSingleSeasonBack = lsIvSingleSeasonBack;
        this.lsSingleSeasonTitleBar = lsSingleSeasonTitleBar;
        this.lsTvSingleSeasonMatchesTab = lsTvSingleSeasonMatchesTab;
        this.lsTvSingleSeasonTableTab = lsTvSingleSeasonTableTab;
        this.lsTvSingleSeasonTitle = lsTvSingleSeasonTitle;
        this.pager = pager;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static SingleSeasonHostBinding inflate(LayoutInflater inflater) {
        // The cast requires a LinearLayout root. Inflated with no parent, the root is not attached
        // and its layout_* attributes are dropped. The pager is found by the plain id pager,
        // unlike the other ls_-prefixed ids.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.ls_fragment_single_season_host, null, false);
        return new SingleSeasonHostBinding(root, root.findViewById(R.id.ls_iv_single_season_back),
                root.findViewById(R.id.ls_single_season_title_bar), root.findViewById(R.id.ls_tv_single_season_matches_tab),
                root.findViewById(R.id.ls_tv_single_season_table_tab), root.findViewById(R.id.ls_tv_single_season_title),
                root.findViewById(R.id.pager));
    }
}
