/*
 * Inflates the long-video page layout and holds its views, looked up once under the root: the
 * player area, the player and intercept ad views, the title, the episode and resolution rows, the
 * list and the dialog container.
 */
package wp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.transsion.player.longvideo.R;
import com.transsion.player.longvideo.intercept.PlaybackInterceptAdView;
import com.transsion.player.longvideo.ui.LongVodPlayerView;

/** View binding of res/layout/long_vod.xml, as the view binding compiler writes it. */
public final class LongVodBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final FrameLayout playerContent;
    public final LongVodPlayerView player;
    public final PlaybackInterceptAdView interceptAdView;
    public final TextView title;
    public final LinearLayout episodes;
    public final LinearLayout resolution;
    public final RecyclerView forYouList;
    public final FrameLayout dialogContainer;

    private LongVodBinding(LinearLayout root) {
        rootView = root;
        playerContent = root.findViewById(R.id.playerContent);
        player = root.findViewById(R.id.player);
        interceptAdView = root.findViewById(R.id.interceptAdView);
        title = root.findViewById(R.id.title);
        episodes = root.findViewById(R.id.episodes);
        resolution = root.findViewById(R.id.resolution);
        forYouList = root.findViewById(R.id.forYouList);
        dialogContainer = root.findViewById(R.id.dialogContainer);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static LongVodBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with the parent but not attached, so the parent supplies layout params from the
        // root's XML attributes; attaching by hand afterwards gives the same result as attaching
        // during inflation.
        View root = inflater.inflate(R.layout.long_vod, parent, false);
        // parent must be non-null when attachToParent is true, or addView throws.
        if (attachToParent) parent.addView(root);
        // The layout's root must be a LinearLayout for this cast.
        return new LongVodBinding((LinearLayout) root);
    }
}
