/*
 * A SwipeRefreshLayout that sets its four progress colors and ignores touch gestures while the
 * attached LoadMoreListView's isLoading() returns true, so a pull to refresh cannot start during a
 * load more.
 */
package cc.garbelix.widget.moreListview;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cc.garbelix.R;

public class RefreshAndLoadMoreView extends SwipeRefreshLayout {
    private LoadMoreListView loadMoreListView;

    public RefreshAndLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();
        setColorSchemeColors(resources.getColor(R.color.refresh_progress_2),
                resources.getColor(R.color.refresh_progress_1),
                resources.getColor(R.color.refresh_progress_2), resources.getColor(R.color.refresh_progress_1));
    }

    public void setLoadMoreListView(LoadMoreListView loadMoreListView) {
        this.loadMoreListView = loadMoreListView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no list attached, every touch goes to the normal refresh handling; returning false
        // leaves the event unhandled.
        if (loadMoreListView != null && loadMoreListView.isLoading()) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
