/*
 * Inflates the fragment_home_container layout and keeps its views. These are a header, a tab bar
 * with two GradientTextView tabs (homeTab and shortsTab), each paired with an indicator view, and
 * separate frames for the home page, the shorts page and a shorts container. The binding holds no
 * state of its own. Showing or hiding the indicators and filling the frames is left to the code
 * that uses it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.transsion.baseui.widget.GradientTextView;
import com.transsion.home.R;

/** View binding of res/layout/fragment_home_container.xml, as the view binding compiler writes it. */
public final class FragmentHomeContainerBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final FrameLayout header;
    public final FrameLayout homePageContainer;
    public final View homeIndicator;
    public final GradientTextView homeTab;
    public final FrameLayout shortsContainer;
    public final View shortsIndicator;
    public final FrameLayout shortsPageContainer;
    public final GradientTextView shortsTab;
    public final LinearLayout tabBar;

    private FragmentHomeContainerBinding(FrameLayout rootView, FrameLayout header, FrameLayout homePageContainer,
            View homeIndicator, GradientTextView homeTab, FrameLayout shortsContainer, View shortsIndicator,
            FrameLayout shortsPageContainer, GradientTextView shortsTab, LinearLayout tabBar) {
        this.rootView = rootView;
        this.header = header;
        this.homePageContainer = homePageContainer;
        this.homeIndicator = homeIndicator;
        this.homeTab = homeTab;
        this.shortsContainer = shortsContainer;
        this.shortsIndicator = shortsIndicator;
        this.shortsPageContainer = shortsPageContainer;
        this.shortsTab = shortsTab;
        this.tabBar = tabBar;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Each of the nine lookups searches only inside this root. An id absent from the layout leaves
     * its field null with no error here, and a root that is not a FrameLayout fails the cast.
     */
    public static FragmentHomeContainerBinding inflate(LayoutInflater inflater) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_home_container, null, false);
        return new FragmentHomeContainerBinding(root, root.findViewById(R.id.header), root.findViewById(R.id.homePageContainer),
                root.findViewById(R.id.homeIndicator), root.findViewById(R.id.homeTab), root.findViewById(R.id.shortsContainer),
                root.findViewById(R.id.shortsIndicator), root.findViewById(R.id.shortsPageContainer),
                root.findViewById(R.id.shortsTab), root.findViewById(R.id.tabBar));
    }
}
