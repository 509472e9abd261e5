/*
 * Holds typed references to the operate screen layout: a FrameLayout root with a swipe-to-refresh
 * container, its list and an included loading view. inflate inflates the layout without a parent,
 * looks each view up by id and wraps the loading view in its own nested binding.
 */
package jn;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.transsion.livesports.R;

/** View binding of res/layout/ls_fragment_operate.xml, as the view binding compiler writes it. */
public final class OperateBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final SwipeRefreshLayout lsOperateMainRefresh;
    public final RecyclerView lsOperateMainRecycler;
    public final Loading loading;

    private OperateBinding(FrameLayout rootView, SwipeRefreshLayout refresh, RecyclerView recycler, Loading loading) {
        this.rootView = rootView;
        this.lsOperateMainRefresh = refresh;
        this.lsOperateMainRecycler = recycler;
        this.loading = loading;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static OperateBinding inflate(LayoutInflater inflater) {
        // With a null parent the root gets no layout params here; the container it is later added
        // to supplies them.
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.ls_fragment_operate, null, false);
        return new OperateBinding(root, root.findViewById(R.id.ls_operate_main_refresh),
                root.findViewById(R.id.ls_operate_main_recycler), new Loading(root.findViewById(R.id.loading)));
    }

    /** Binding of the included res/layout/ls_layout_loading.xml. */
    public static final class Loading implements ViewBinding {
        private final View rootView;

        /**
         * Package-private; inflate here builds it from the view with id loading.
         */
        Loading(View rootView) {
            this.rootView = rootView;
        }

        @Override
        public View getRoot() {
            return rootView;
        }
    }
}
