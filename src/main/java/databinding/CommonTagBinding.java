/*
 * Inflates the common_tag layout, a FrameLayout holding an icon and a text view, and keeps all
 * three so callers set the tag's image and label without their own lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.transsion.baseui.R;

/** View binding of res/layout/common_tag.xml, as the view binding compiler writes it. */
public final class CommonTagBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final ShapeableImageView commonTagIcon;
    public final AppCompatTextView commonTagText;

    private CommonTagBinding(FrameLayout rootView, ShapeableImageView commonTagIcon, AppCompatTextView commonTagText) {
        this.rootView = rootView;
        this.commonTagIcon = commonTagIcon;
        this.commonTagText = commonTagText;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * The parent goes to inflate only so the root gets LayoutParams that fit it. The root is added
     * by addView, and only when attachToParent is true, which then needs a non-null parent.
     */
    public static CommonTagBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.common_tag, parent, false);
        if (attachToParent) parent.addView(root);
        return new CommonTagBinding(root, root.findViewById(R.id.commonTagIcon), root.findViewById(R.id.commonTagText));
    }
}
