/*
 * Shows a pull-to-refresh grid of videos fetched page by page, and opens the details screen when
 * an item is tapped. AppManager.startRequest triggers onResult, which calls ApiService for the
 * current page and posts the response to a weakly held handler. handleResponseMessage then updates
 * the list, the empty view and the footer. refresh and loadMoreVideos set the shared flags
 * (refreshing, loadingMore, hasMore) plus page and previousCount before a request, and the handler
 * clears or rolls them back when the request finishes.
 */
package cc.garbelix.profile;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.SupportBaseFragment;
import cc.garbelix.activity.VideoDetailsActivity;
import cc.garbelix.adapter.VideoListAdapter;
import cc.garbelix.response.VideoList;
import cc.garbelix.response.VideoListResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.widgets.pulltorefresh.PullToRefreshLayout;
import cc.garbelix.widgets.pulltorefresh.pullableview.PullableGridView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 精品视频
 */

public class BoutiqueVideoFragment extends SupportBaseFragment implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Message and request code for a page of videos; MSG_ERROR marks a request that threw.
     */
    private static final int MSG_LOAD_VIDEOS = 1;

    private static final int MSG_ERROR = 3;

    private PullableGridView gridView;
    private PullToRefreshLayout refreshLayout;
    private LinearLayout loadingMoreLayout;

    private VideoListAdapter adapter;
    private List<VideoList> videoList;

    private View emptyView;
    private TextView defaultText;
    private TextView defaultText2;
    /**
     * Created along with the fragment, so it delivers on the looper of the thread that builds the
     * fragment.
     */
    private WeakMessageHandler handler = new WeakMessageHandler(this);

    /**
     * page is 1-based and changes before each request: loadMoreVideos increments it, and a failed
     * load-more decrements it back.
     */
    private int pageSize = 30;
    private int page = 1;
    /**
     * Holds the list size just before a load-more; if the list has not grown past it once the page
     * arrives, there is nothing more to load.
     */
    private int previousCount = 0;

    private boolean refreshing = false;// 正在刷新
    private boolean loadingMore = false;// 正在加载更多
    private boolean hasMore = true;// 还有更多可加载
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_boutique_video, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        videoList = new ArrayList<>();
        // Requests page 1 as soon as the views are built; the response comes back through
        // onResult.
        AppManager.startRequest(this, this, MSG_LOAD_VIDEOS, "",null);

        emptyView = rootView.findViewById(R.id.emptyview);
        defaultText = (TextView) emptyView.findViewById(R.id.default_text);
        defaultText2 = (TextView) emptyView.findViewById(R.id.default_text2);

        adapter = new VideoListAdapter(getActivity(), videoList, getDbHelper());
        gridView = (PullableGridView) rootView.findViewById(R.id.sv_content);
        gridView.setAdapter(adapter);
        // Colour 0 is fully transparent, so no highlight is drawn behind a pressed cell.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, VideoDetailsActivity.class);
                // The cast requires VideoList to implement Serializable; otherwise the click
                // throws ClassCastException.
                intent.putExtra("videoList", (Serializable) videoList.get(position));
                startActivity(intent);
            }
        });

        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(this);

        loadingMoreLayout = (LinearLayout) rootView.findViewById(R.id.layout_loading_more);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Load-more fires only when scrolling stops with the last cell visible,
                    // nothing is already loading, and more pages may exist.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)
                            && (!loadingMore) && hasMore) {
                        loadMoreVideos();
                    }
                    // With no more pages, this ends the layout's load-more state at once, since no
                    // request will be sent.
                    if (!loadingMore && !hasMore) {
                        refreshLayout.loadMoreFinish(0);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
    @Override
    public void onResult(int abvMsg, Object obj) {
        super.onResult(abvMsg, obj);
        switch (abvMsg) {
            case MSG_LOAD_VIDEOS:
                try {
                    // Reads page and pageSize at the moment of the call, so refresh and
                    // loadMoreVideos must set page before starting the request. Any exception is
                    // turned into MSG_ERROR.
                    VideoListResponse resp = ApiService.getVideoList(page, pageSize, 1);
                    handler.sendMessage(Message.obtain(handler, MSG_LOAD_VIDEOS, resp));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_ERROR);
                }
                break;
        }
    }

    /**
     * Runs on the handler's thread. Only a result of 1 changes the list or hasMore.
     */
    private void handleResponseMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_VIDEOS:
                if (msg.obj != null) {
                    VideoListResponse resp = (VideoListResponse) msg.obj;

                    if (resp.getResult() == 1) {
                        if (refreshing) {
                            // A refresh replaces the list instead of appending to it.
                            videoList.clear();
                        }
                        videoList.addAll(resp.getVideoList());
                        adapter.notifyDataSetChanged();

                        // The empty view appears only when the whole list is empty, not merely
                        // this page.
                        if (videoList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }

                        // 当list集合数量不再增加时,也就是到底,不再加载更多
                        // 处理重复请求当已经是第2页及后面数据为空时
                        if ((previousCount == videoList.size()) && videoList.size() > 0) {
                            ToastUtil.showToast(getActivity(),
                                    getString(R.string.no_more_data_tips));
                            hasMore = false;
                            // 处理第2页及后面数据为空时
                        } else if (resp.getVideoList().size() == 0 && page != 1) {
                            ToastUtil.showToast(getActivity(), getString(R.string.no_more_data_tips));
                            hasMore = false;
                        }

                        if (refreshing) {
                            refreshLayout.refreshFinish(0);
                        }

                        if (loadingMore) {
                            refreshLayout.loadMoreFinish(0);
                            loadingMoreLayout.setVisibility(View.GONE);
                        }

                        // A failed request resets them in finishLoading.
                        refreshing = false;
                        loadingMore = false;

                    } else {
                        // Non-success result codes are shown through the message table keyed by
                        // result.
                        ToastUtil.showToast(getActivity(), AppConstants.MESSAGES_BY_CODE.get(resp.getResult()));
                        finishLoading();
                    }
                } else {
                    ToastUtil.showToast(getActivity(), "网络异常");
                    finishLoading();
                }
                break;
            case MSG_ERROR:
                ToastUtil.showToast(getActivity(), "网络异常");
                finishLoading();
                break;
        }
    }

    /**
     * Common exit for every failure path. It closes whichever spinner was open, and after a failed
     * load-more it steps page back so the next scroll to the bottom asks for the same page again:
     * page 3 fails and page returns to 2.
     */
    private void finishLoading() {
        if (refreshing) {
            refreshLayout.refreshFinish(0);
        }
        if (loadingMore) {
            refreshLayout.loadMoreFinish(0);
            loadingMoreLayout.setVisibility(View.GONE);
            page--;
        }
        refreshing = false;
        loadingMore = false;
    }

    /**
     * Static with a weak reference so queued messages do not keep the fragment alive; messages
     * that arrive after it is collected are dropped.
     */
    private static class WeakMessageHandler extends Handler {
        private final WeakReference<BoutiqueVideoFragment> activity;

        public WeakMessageHandler(BoutiqueVideoFragment frag) {
            activity = new WeakReference<>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity.get() != null) {
                activity.get().handleResponseMessage(msg);
            }
        }
    }

    // 刷新页面
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        this.refresh();
    }

    // 加载更多由滚动监听触发
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    public void refresh() {
        // Ignored while a refresh is pending. Resets paging to page 1 and re-enables load-more.
        // previousCount is set to 0 so the no-growth check cannot end paging on the first page.
        if (!refreshing) {
            refreshing = true;
            previousCount = 0;
            page = 1;
            hasMore = true;
            AppManager.startRequest(this, this, MSG_LOAD_VIDEOS, null,null);
        }
    }

    public void loadMoreVideos() {
        // Shows the footer and records the current size before moving to the next page.
        if (!loadingMore) {
            loadingMoreLayout.setVisibility(View.VISIBLE);
            loadingMore = true;
            previousCount = videoList.size();
            page++;
            AppManager.startRequest(this, this, MSG_LOAD_VIDEOS, null,null);
        }
    }

}
