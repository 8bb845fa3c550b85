package cc.garbelix.widget.moreListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.garbelix.R;

/**
 * ListView that asks for the next page when its last row comes into view. It does not ask while
 * a load is running (until onLoadComplete), while the linked RefreshAndLoadMoreView is
 * refreshing, or after setHaveMoreData(false). A "loading" footer shows while a load runs.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;
    private RefreshAndLoadMoreView refreshView;
    private boolean loading = false;
    private boolean haveMoreData = true;
    // The footer row stays in the list; only its content is shown or hidden, which collapses the
    // row to zero height.
    private LinearLayout footerContent;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setMinimumHeight((int) (48 * density));
        ProgressBar progressBar = new ProgressBar(context);
        int size = (int) (20 * density);
        footerContent.addView(progressBar, new LinearLayout.LayoutParams(size, size));
        TextView textView = new TextView(context);
        textView.setText(R.string.dlg_load_more);
        textView.setTextColor(0xFF999999);
        textView.setPadding((int) (8 * density), 0, 0, 0);
        footerContent.addView(textView);
        footerContent.setVisibility(View.GONE);
        FrameLayout footer = new FrameLayout(context);
        footer.addView(footerContent, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    public void setRefreshAndLoadMoreView(RefreshAndLoadMoreView refreshView) {
        this.refreshView = refreshView;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setHaveMoreData(boolean haveMoreData) {
        this.haveMoreData = haveMoreData;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Ends the running load (or refresh) and hides the footer, so the next time the last row
     * shows another page may be asked for.
     */
    public void onLoadComplete() {
        loading = false;
        footerContent.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Rows of data exclude the header and footer views.
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        boolean lastRowShown = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (loadMoreListener == null || loading || !haveMoreData || dataCount <= 0 || !lastRowShown) {
            return;
        }
        if (refreshView != null && refreshView.isRefreshing()) {
            return;
        }
        loading = true;
        footerContent.setVisibility(View.VISIBLE);
        loadMoreListener.onLoadMore();
    }
}
