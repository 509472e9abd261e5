/*
 * Binds the premium half-screen merge layout, whose children are inflated straight into the given
 * parent.
 */
package layoutbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.transsion.baseui.R;

/** View binding of res/layout/premium_half_screen_view.xml (a merge layout), as the view binding compiler writes it. */
public final class PremiumHalfScreenViewBinding implements ViewBinding {
    private final View rootView;

    private PremiumHalfScreenViewBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static PremiumHalfScreenViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // A merge layout needs a non-null parent to attach to, and that parent itself is returned
        // as the binding's root.
        inflater.inflate(R.layout.premium_half_screen_view, parent);
        return new PremiumHalfScreenViewBinding(parent);
    }
}
