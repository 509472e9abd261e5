/*
 * Inflates the video detail ad layout and holds its ad container and close button.
 */
package wp;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.transsion.player.longvideo.R;

/** View binding of res/layout/video_detail_ad.xml, as the view binding compiler writes it. */
public final class VideoDetailAdBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final FrameLayout adContainer;
    public final View closeButton;

    private VideoDetailAdBinding(FrameLayout rootView, FrameLayout adContainer, View closeButton) {
        this.rootView = rootView;
        this.adContainer = adContainer;
        this.closeButton = closeButton;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static VideoDetailAdBinding inflate(LayoutInflater inflater) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.video_detail_ad, null, false);
        // The lookups run here, after inflation, and their views are passed to the constructor;
        // with no parent the root gets no layout params, and the layout's root must be a
        // FrameLayout.
        return new VideoDetailAdBinding(root, root.findViewById(R.id.adContainer), root.findViewById(R.id.closeButton));
    }
}
