/*
 * Inflates the fragment_home layout and keeps its FrameLayout root with four children: a mask
 * view, a second-floor banner ad view, a custom swipe-refresh layout and the trending
 * RecyclerView. A fragment can return getRoot as its view and reach each child through the public
 * fields, with no lookups of its own.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.transsion.home.R;
import com.transsion.wrapperad.view.secondfloor.CustomSwipeRefreshLayout;
import com.transsion.wrapperad.view.secondfloor.SecondFloorBannerAdView;

/** View binding of res/layout/fragment_home.xml, as the view binding compiler writes it. */
public final class FragmentHomeBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final View bannerMask;
    public final SecondFloorBannerAdView secondFloorBanner;
    public final CustomSwipeRefreshLayout swipeRefresh;
    public final RecyclerView trendingList;

    private FragmentHomeBinding(FrameLayout rootView, View bannerMask, SecondFloorBannerAdView secondFloorBanner,
            CustomSwipeRefreshLayout swipeRefresh, RecyclerView trendingList) {
        this.rootView = rootView;
        this.bannerMask = bannerMask;
        this.secondFloorBanner = secondFloorBanner;
        this.swipeRefresh = swipeRefresh;
        this.trendingList = trendingList;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * It is built with no parent, so the root's own layout_* attributes are dropped and the root
     * is not attached. Each of the four lookups searches inside this root only.
     */
    public static FragmentHomeBinding inflate(LayoutInflater inflater) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_home, null, false);
        return new FragmentHomeBinding(root, root.findViewById(R.id.bannerMask), root.findViewById(R.id.secondFloorBanner),
                root.findViewById(R.id.swipeRefresh), root.findViewById(R.id.trendingList));
    }
}
