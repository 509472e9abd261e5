/*
 * Wraps an already inflated premium half-screen dialog view, keeping its FrameLayout root, an
 * inner container frame and a close image.
 */
package dialogbinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

import com.transsion.baseui.R;

/** View binding of res/layout/premium_half_screen_dialog_layout.xml, as the view binding compiler writes it. */
public final class PremiumHalfScreenDialogLayoutBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final FrameLayout container;
    public final ImageView closeView;

    private PremiumHalfScreenDialogLayoutBinding(FrameLayout rootView, FrameLayout container, ImageView closeView) {
        this.rootView = rootView;
        this.container = container;
        this.closeView = closeView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * The only factory is bind, so the caller inflates the layout and passes the view in. That
     * view must be a FrameLayout, and the close image comes from the id close_view.
     */
    public static PremiumHalfScreenDialogLayoutBinding bind(View view) {
        return new PremiumHalfScreenDialogLayoutBinding((FrameLayout) view, view.findViewById(R.id.container),
                view.findViewById(R.id.close_view));
    }
}
