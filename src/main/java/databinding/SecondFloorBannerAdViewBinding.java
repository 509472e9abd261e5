/*
 * Binds the second_floor_banner_ad_view layout: a FrameLayout root holding a close-button
 * container and a NativeWrapperAdView. Its inflate can add the root to a parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.transsion.ad.view.native_ad.NativeWrapperAdView;
import com.transsion.wrapperad.R;

/** View binding of res/layout/second_floor_banner_ad_view.xml as the view binding compiler writes it. */
public final class SecondFloorBannerAdViewBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final FrameLayout closeButtonContainer;
    public final NativeWrapperAdView nativeBiddingView;

    private SecondFloorBannerAdViewBinding(FrameLayout rootView, FrameLayout closeButtonContainer, NativeWrapperAdView nativeBiddingView) {
        this.rootView = rootView;
        this.closeButtonContainer = closeButtonContainer;
        this.nativeBiddingView = nativeBiddingView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * When attachToParent is true the parent must be non-null, or addView throws
     * NullPointerException. The parent is passed to inflate either way, so the root gets
     * LayoutParams for it even when it is not attached.
     */
    public static SecondFloorBannerAdViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.second_floor_banner_ad_view, parent, false);
        if (attachToParent) parent.addView(root);
        return new SecondFloorBannerAdViewBinding(root, root.findViewById(R.id.closeButtonContainer),
                root.findViewById(R.id.nativeBiddingView));
    }
}
