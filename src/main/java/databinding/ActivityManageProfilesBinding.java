/*
 * Inflates the activity_manage_profiles layout and keeps its LinearLayout root with the back
 * button and the container frame, so a screen can set getRoot as its content and reach both
 * children through the public fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.transsion.usercenter.R;

/** View binding of res/layout/activity_manage_profiles.xml, as the view binding compiler writes it. */
public final class ActivityManageProfilesBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final View backButton;
    public final FrameLayout flContainer;

    private ActivityManageProfilesBinding(LinearLayout rootView, View backButton, FrameLayout flContainer) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.flContainer = flContainer;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent the root's layout_* attributes are dropped and nothing is attached. The
     * cast throws if the root is not a LinearLayout, and a missing id leaves its field null.
     */
    public static ActivityManageProfilesBinding inflate(LayoutInflater inflater) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.activity_manage_profiles, null, false);
        return new ActivityManageProfilesBinding(root, root.findViewById(R.id.back_button), root.findViewById(R.id.flContainer));
    }
}
