/*
 * Inflates the e-commerce shop layout and looks up its views once, when the binding is built: the
 * back and back-to-top buttons, the scrolling content, the flash, top and recommend sections, each
 * with a container, title and list, and the loading spinner.
 */
package wp;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.transsion.livesports.base.widget.GradientTextView;
import com.transsion.player.longvideo.R;

/** View binding of res/layout/e_commerce_shop.xml, as the view binding compiler writes it. */
public final class ECommerceShopBinding implements ViewBinding {
    /**
     * Private, and reached only through getRoot.
     */
    private final FrameLayout rootView;
    public final ImageView backButton;
    public final ImageView backToTopButton;
    public final NestedScrollView nsvContent;
    public final LinearLayout flashContainer;
    public final ImageView flashIcon;
    public final GradientTextView tvFlashTitle;
    public final RecyclerView flashRecycler;
    public final LinearLayout topContainer;
    public final ImageView FireIcon;
    public final GradientTextView tvTopTitle;
    public final RecyclerView topRecycler;
    public final LinearLayout recommendContainer;
    public final TextView tvRecommendTitle;
    public final RecyclerView recommendRecycler;
    public final ProgressBar loadingView;

    /**
     * Each field is looked up under the root once; findViewById gives null for an id the layout
     * lacks, and that field then stays null.
     */
    private ECommerceShopBinding(FrameLayout rootView) {
        this.rootView = rootView;
        backButton = rootView.findViewById(R.id.back_button);
        backToTopButton = rootView.findViewById(R.id.back_to_top_button);
        nsvContent = rootView.findViewById(R.id.nsv_content);
        flashContainer = rootView.findViewById(R.id.flash_container);
        flashIcon = rootView.findViewById(R.id.flash_icon);
        tvFlashTitle = rootView.findViewById(R.id.tv_flash_title);
        flashRecycler = rootView.findViewById(R.id.flash_recycler);
        topContainer = rootView.findViewById(R.id.top_container);
        FireIcon = rootView.findViewById(R.id.FireIcon);
        tvTopTitle = rootView.findViewById(R.id.tv_top_title);
        topRecycler = rootView.findViewById(R.id.top_recycler);
        recommendContainer = rootView.findViewById(R.id.recommend_container);
        tvRecommendTitle = rootView.findViewById(R.id.tv_recommend_title);
        recommendRecycler = rootView.findViewById(R.id.recommend_recycler);
        loadingView = rootView.findViewById(R.id.loading_view);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflated with no parent, so the root's layout attributes are not turned into layout params
     * here, and the caller adds the root to a container itself; the layout's root must be a
     * FrameLayout, or the cast fails.
     */
    public static ECommerceShopBinding inflate(LayoutInflater inflater) {
        return new ECommerceShopBinding((FrameLayout) inflater.inflate(R.layout.e_commerce_shop, null, false));
    }
}
