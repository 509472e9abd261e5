/*
 * Binds the ls_fragment_match_list_tab layout: a SwipeRefreshLayout around the match RecyclerView,
 * a pull-down hint, an empty block with message and subtitle texts, a progress bar, and three text
 * views named to-current, calendar and refresh. The only factory is inflate, so the root is always
 * built fresh without a parent, and all views come from one lookup pass.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.transsion.livesports.R;

/** View binding of res/layout/ls_fragment_match_list_tab.xml, as the view binding compiler writes it. */
public final class MatchListTabBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final SwipeRefreshLayout lsSrlMatchList;
    public final RecyclerView lsRvMatchList;
    public final LinearLayout lsLlMatchPullDownHint;
    public final LinearLayout lsLlMatchListEmpty;
    public final TextView lsTvMatchListEmptyMessage;
    public final TextView lsTvMatchListEmptySubtitle;
    public final ProgressBar lsPbMatchList;
    public final TextView lsTvMatchToCurrent;
    public final TextView lsTvMatchCalendar;
    public final TextView lsTvMatchRefresh;

    /**
     * This constructor is private, so a binding only comes from inflate and all of its fields
     * belong to one inflated tree.
     */
    private MatchListTabBinding(FrameLayout rootView, SwipeRefreshLayout lsSrlMatchList, RecyclerView lsRvMatchList, LinearLayout lsLlMatchPullDownHint, LinearLayout lsLlMatchListEmpty, TextView lsTvMatchListEmptyMessage, TextView lsTvMatchListEmptySubtitle, ProgressBar lsPbMatchList, TextView lsTvMatchToCurrent, TextView lsTvMatchCalendar, TextView lsTvMatchRefresh) {
        this.rootView = rootView;
        this.lsSrlMatchList = lsSrlMatchList;
        this.lsRvMatchList = lsRvMatchList;
        this.lsLlMatchPullDownHint = lsLlMatchPullDownHint;
        this.lsLlMatchListEmpty = lsLlMatchListEmpty;
        this.lsTvMatchListEmptyMessage = lsTvMatchListEmptyMessage;
        this.lsTvMatchListEmptySubtitle = lsTvMatchListEmptySubtitle;
        this.lsPbMatchList = lsPbMatchList;
        this.lsTvMatchToCurrent = lsTvMatchToCurrent;
        this.lsTvMatchCalendar = lsTvMatchCalendar;
        this.lsTvMatchRefresh = lsTvMatchRefresh;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static MatchListTabBinding inflate(LayoutInflater inflater) {
        // The root must be a FrameLayout or the cast throws. With a null parent its layout_*
        // attributes are dropped and nothing is attached, so the caller adds getRoot where it is
        // needed.
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.ls_fragment_match_list_tab, null, false);
        // The snake_case ids map to the camelCase fields in constructor order. Swapping two
        // arguments of the same type would still compile but would bind the wrong views.
        return new MatchListTabBinding(root,
                root.findViewById(R.id.ls_srl_match_list),
                root.findViewById(R.id.ls_rv_match_list),
                root.findViewById(R.id.ls_ll_match_pull_down_hint),
                root.findViewById(R.id.ls_ll_match_list_empty),
                root.findViewById(R.id.ls_tv_match_list_empty_message),
                root.findViewById(R.id.ls_tv_match_list_empty_subtitle),
                root.findViewById(R.id.ls_pb_match_list),
                root.findViewById(R.id.ls_tv_match_to_current),
                root.findViewById(R.id.ls_tv_match_calendar),
                root.findViewById(R.id.ls_tv_match_refresh));
    }
}
