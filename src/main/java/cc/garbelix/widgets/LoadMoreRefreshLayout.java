package cc.garbelix.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 上拉加载刷新布局。在该布局中如果子视图是 {@link ListView} 且滚动到最底部并且继续上拉就会触发加载事件。子视图
 * 不是 {@link ListView} 就用不了上拉加载的功能。
 * 
 * 设置方式：
 * 
 * <pre>
 * loadMoreLayout.setOnLoadListener(new LoadMoreRefreshLayout.OnLoadListener() {
 *     &#064;Override
 *     public void onLoad() {
 *         // 在子线程中获取数据
 *         new Thread(new Runnable() {
 *             &#064;Override
 *             public void run() {
 *                 try {
 *                     Thread.sleep(3000);
 *                 } catch (InterruptedException e) {
 *                     e.printStackTrace();
 *                 }
 *                 datas2.addAll(datas);
 * // 注意一定要在主线程中用 runOnUiThread 方法更新 UI，否则会出错
 *                 runOnUiThread(new Runnable() {
 *                     &#064;Override
 *                     public void run() {
 *                         adapter.notifyDataSetChanged();
 *                         loadMoreLayout.setLoading(false); // 告诉刷新动作完成
 *                     }
 *                 });
 *             }
 *         }).start();
 *     }
 * });
 * </pre>
 * 
 */
public class LoadMoreRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    
    private ListView listView;
    private boolean loading = false;
    private OnLoadListener loadListener;
    private View footerView;
    private int touchSlop;
    private int startY;
    private int currentY;
    
    /**
     * The touch slop comes from the system configuration. The footer is inflated once and reused
     * for every load.
     */
    public LoadMoreRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
    }
    
    public LoadMoreRefreshLayout(Context context) {
        this(context, null);
    }
    
    /**
     * Children are not attached during construction, so the ListView is looked up after layout.
     * The lookup repeats on each layout until it is found.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (listView == null) {
            getListView();
        }
    }
    
    /**
     * 如果 LoadMoreRefreshLayout 的第一个直接子视图是 ListView，就获取它。
     */
    private void getListView() {
        // Only the first child is checked. Any other layout leaves load-more inactive.
        if (getChildCount() > 0) {
            View childView = getChildAt(0);
            if (childView instanceof ListView) {
                listView = (ListView) childView;
                // 设置滚动事件
                listView.setOnScrollListener(this);
                Log.d(VIEW_LOG_TAG, "### 找到listview");
            }
        }
    }
    
    /**
     * Finger positions are recorded in raw screen coordinates before SwipeRefreshLayout handles
     * the event. Lifting the finger can start a load.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) ev.getRawY();
                currentY = startY;
                break;
            case MotionEvent.ACTION_UP:
                if (canLoadMore()) {
                    triggerLoad();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // currentY starts at startY on touch down and then follows the finger. startY -
                // currentY is positive when the finger moves upward.
                currentY = (int) ev.getRawY();
                break;
        }
        
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Checking on list scroll as well catches a fling that reaches the bottom after an upward
        // drag. The drag values stay until the next touch down or setLoading(false) resets them.
        if (canLoadMore()) {
            triggerLoad();
        }
    }
    
    /**
     * 是否可以加载更多, 条件是到了最底部, listview 不在加载中, 且为上拉操作.
     */
    private boolean canLoadMore() {
        // The loading flag stops repeated triggers while a load is running.
        return isAtListBottom() && !loading && hasPulledEnough();
    }

    /**
     * 判断 ListView 是否滚动到了最底部。
     */
    private boolean isAtListBottom() {
        if (listView != null && listView.getAdapter() != null) {
            // With a footer or header added, the ListView's adapter count includes those views.
            // The footer shown while loading therefore counts as the last row.
            return listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1);
        }
        return false;
    }
    
    /**
     * 是否为上拉操作
     * 判断操作是否为上拉的条件是触摸时上拉(手指从屏幕底部往上面推)
     */
    private boolean hasPulledEnough() {
        // For example, touch slop 16px, start 800 and current 780 give a drag of 20, which is at
        // least 16, so it counts as a pull.
        return (startY - currentY) >= touchSlop;
    }
    
    /**
     * 执行加载操作
     */
    private void triggerLoad() {
        // With no listener, nothing happens and loading stays false.
        if (loadListener != null) {
            // 这里设置了一个 loading 标识，在加载完成之后，外部程序如果要恢复
            // 可以再加载状态，需要调用 setLoading(false) 函数；
            setLoading(true);
            loadListener.onLoad();
        }
    }
    
    /**
     * 将 LoadMoreRefreshLayout 设置为加载状态。
     * 
     * @param loading 如果正在加载，设置为 {@code true}；如果没有在加载，设置为 {@code false}
     */
    public void setLoading(boolean loading) {
        // Call only after layout has found the ListView, since listView is used here.
        this.loading = loading;
        if (this.loading) {
            listView.addFooterView(footerView);
        } else {
            listView.removeFooterView(footerView);
            // Clearing the drag distance keeps the next scroll callback from triggering another
            // load from the previous gesture.
            startY = 0;
            currentY = 0;
        }
        
    }
    
    /**
     * 设置加载更多事件监听器。
     */
    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }
    
    /* ------ 回调接口，主要用于处理加载更多事件 ------ */
    /**
     * 加载更多布局事件监听器。需要为 {@link LoadMoreRefreshLayout} 设置 {@link LoadMoreRefreshLayout.OnLoadListener}。
     * 
     */
    public interface OnLoadListener {
        /**
         * 加载事件被触发。
         */
        void onLoad();
    }
    
}
