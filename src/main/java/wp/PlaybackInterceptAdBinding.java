/*
 * Inflates the playback intercept ad layout and looks up its views once: the portrait and
 * landscape ad wrappers, the countdown, the click area and action button, the rotate icon, the
 * pause ad card with its close icon, the timer tip and the loading container.
 */
package wp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.transsion.ad.view.native_ad.NativeWrapperAdView;
import com.transsion.player.longvideo.R;
import com.transsion.postdetail.ad.AdInterceptTimerView;
import com.transsion.postdetail.ui.view.AdCountDownView;

/** View binding of res/layout/playback_intercept_ad.xml, as the view binding compiler writes it. */
public final class PlaybackInterceptAdBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final NativeWrapperAdView adContainer;
    public final FrameLayout flLandAdGroup;
    public final NativeWrapperAdView flLandAd;
    public final AdCountDownView adCountDownView;
    /**
     * Typed as plain View, so any view class in the layout fits these ids.
     */
    public final View adClickView;
    public final View actionButton;
    public final AppCompatImageView rotate;
    public final CardView flPauseAdGroup;
    public final ImageView ivAdPauseClose;
    public final AdInterceptTimerView enterAdTip;
    public final FrameLayout flLoadingContainer;

    /**
     * An id the layout lacks leaves its field null.
     */
    private PlaybackInterceptAdBinding(FrameLayout root) {
        rootView = root;
        adContainer = root.findViewById(R.id.adContainer);
        flLandAdGroup = root.findViewById(R.id.flLandAdGroup);
        flLandAd = root.findViewById(R.id.flLandAd);
        adCountDownView = root.findViewById(R.id.adCountDownView);
        adClickView = root.findViewById(R.id.adClickView);
        actionButton = root.findViewById(R.id.actionButton);
        rotate = root.findViewById(R.id.rotate);
        flPauseAdGroup = root.findViewById(R.id.flPauseAdGroup);
        ivAdPauseClose = root.findViewById(R.id.ivAdPauseClose);
        enterAdTip = root.findViewById(R.id.enterAdTip);
        flLoadingContainer = root.findViewById(R.id.flLoadingContainer);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static PlaybackInterceptAdBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated against the parent without attaching, so the root gets the parent's layout
        // params; the addView below attaches it when asked, which needs a non-null parent.
        View root = inflater.inflate(R.layout.playback_intercept_ad, parent, false);
        if (attachToParent) parent.addView(root);
        // The layout's root must be a FrameLayout.
        return new PlaybackInterceptAdBinding((FrameLayout) root);
    }
}
