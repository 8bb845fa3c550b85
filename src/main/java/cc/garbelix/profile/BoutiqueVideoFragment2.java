/*
 * Shows a pull-to-refresh grid of videos fetched page by page from ApiService, and opens
 * VideoDetailsActivity with the tapped item. Each fetch is started through AppManager with
 * MSG_LOAD_VIDEOS. onResult makes the ApiService call and posts either the response or
 * MSG_LOAD_FAILED to VideoHandler, which passes it to handleResponse to update videoList, the
 * adapter and the empty view. refresh resets paging to page 1. loadMore runs when scrolling stops
 * at the last item, advances page and appends the results. The isRefreshing and isLoadingMore
 * flags stop a second refresh or load-more while one is pending, and hasMoreData stops further
 * load-more once a page adds nothing.
 */
package cc.garbelix.profile;

import android.content.Intent;
import android.graphics.Color;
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
import cc.garbelix.adapter.VideoListAdapter;
import cc.garbelix.activity.VideoDetailsActivity;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.VideoList;
import cc.garbelix.response.VideoListResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.Logger;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widgets.pulltorefresh.PullToRefreshLayout;
import cc.garbelix.widgets.pulltorefresh.pullableview.PullableGridView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 精品视频frgment
 */
public class BoutiqueVideoFragment2 extends SupportBaseFragment implements PullToRefreshLayout.OnRefreshListener {
    /**
     * MSG_LOAD_VIDEOS is both the task code passed to AppManager and the what of the result
     * message. MSG_LOAD_FAILED is only ever posted to the handler and carries no payload.
     */
    private static final int MSG_LOAD_VIDEOS = 6;
    private static final int MSG_LOAD_FAILED = 7;

    /**
     * The adapter and the click listener both use this list, so a grid position indexes it
     * directly. It is cleared and refilled in place and only assigned in initViews.
     */
    private List<VideoList> videoList;  //精品视频列表

    private View emptyView;
    private TextView defaultText;
    private TextView defaultText2;
    private PullToRefreshLayout refreshLayout;
    private PullableGridView gridView;
    private VideoListAdapter adapter;
    private LinearLayout loadingMoreLayout;

    /**
     * Created when the fragment is constructed and holds the fragment only weakly. It is the
     * single path by which fetch results reach handleResponse.
     */
    private VideoHandler handler = new VideoHandler(this);

    /**
     * Sent as the page size with every fetch, so pages are 30 items wide.
     */
    private int pageSize = 30;                 //每页显示条数
    /**
     * One-based page number. loadMore increments it, refresh sets it back to 1, and finishLoading
     * decrements it after a failed load-more.
     */
    private int page = 1;                     //查询起始页

    /**
     * List size captured just before a load-more. If the list is the same size after appending,
     * for example 30 before and 30 after, the page added nothing and paging stops.
     */
    private int lastListSize = 0;             //上次列表数量
    private boolean isRefreshing = false;   //正在刷新中。。。
    private boolean isLoadingMore = false;  //正在加载更多
    private boolean hasMoreData = true;     //还有没有更多数据

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boutique_video, container, false);
        initViews(view);
        AppManager.startRequest(this, this, MSG_LOAD_VIDEOS, "", null);
        return view;
    }


    private void initViews(View view) {
        videoList = new ArrayList<VideoList>();
        AppManager.startRequest(this, this, MSG_LOAD_VIDEOS, "", null);

        emptyView = view.findViewById(R.id.emptyview);
        defaultText = (TextView) emptyView.findViewById(R.id.default_text);
        defaultText2 = (TextView) emptyView.findViewById(R.id.default_text2);
        // The adapter gets the same list instance, so notifyDataSetChanged after editing videoList
        // is enough to redraw.
        adapter = new VideoListAdapter(getActivity(), videoList,getDbHelper());
        gridView = (PullableGridView) view.findViewById(R.id.sv_content);

        gridView.setAdapter(adapter);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                Intent intent = new Intent(context, VideoDetailsActivity.class);
                // The grid position equals the index in videoList, because the adapter is built on
                // that same list.
                intent.putExtra("videoList", (Serializable) videoList.get(position));
                startActivity(intent);
            }
        });

        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(this);
        loadingMoreLayout = (LinearLayout) view.findViewById(R.id.layout_loading_more);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Triggers only when scrolling settles with the final cell visible. For
                    // example, with 30 items the last visible position must be 29, and no
                    // load-more may be pending.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoadingMore && hasMoreData) {
                        loadMore();
                    }
                    // Once paging has ended, this closes any load-more state the pull layout still
                    // shows, because loadMore will not run again.
                    if (!isLoadingMore && !hasMoreData) {
                        refreshLayout.loadMoreFinish(0);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    public void onResult(int what, Object param) {
        // The request is made here and its outcome is posted to handler, so list and view
        // updates all happen in handleResponse.
        super.onResult(what, param);
        switch (what) {
            case MSG_LOAD_VIDEOS:
                try {
                    // Reads page and pageSize at call time, so refresh or loadMore must set page
                    // before starting the request.
                    VideoListResponse res = ApiService.getVideoList(page, pageSize, 3);
                    handler.sendMessage(Message.obtain(handler, MSG_LOAD_VIDEOS, res));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    // Any exception, including a parse or network error, becomes a payload-free
                    // failure message so the flags can be reset on the handler side.
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
                break;
        }
    }

    private void handleResponse(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_VIDEOS:
                if (msg.obj != null) {
                    VideoListResponse res = (VideoListResponse) msg.obj;
                    // A result of 1 is success. Other codes are shown through
                    // AppConstants.MESSAGES_BY_CODE and end the pending load.
                    if (res.getResult() == 1) {
                        // A refresh or the first load replaces the list contents. A load-more
                        // keeps them and appends.
                        if (!isLoadingMore) {
                            videoList.clear();
                        }
                        videoList.addAll(res.getVideoList());
                        adapter.notifyDataSetChanged();
                        if (videoList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        // Only meaningful after a load-more. Refresh resets lastListSize to 0, so
                        // a non-empty refreshed list never matches here.
                        if (lastListSize == videoList.size() && videoList.size() > 0) {
                            ToastUtil.showToast(getActivity(), getString(R.string.no_more_data_tips));
                            hasMoreData = false;
                        } else if (res.getVideoList().size() == 0 && page != 1) {
                            ToastUtil.showToast(getActivity(), getString(R.string.no_more_data_tips));
                            hasMoreData = false;
                        }
                        if (isRefreshing) {
                            refreshLayout.refreshFinish(0);
                        }
                        if (isLoadingMore) {
                            refreshLayout.loadMoreFinish(0);
                            loadingMoreLayout.setVisibility(View.GONE);
                        }
                        isRefreshing = false;
                        isLoadingMore = false;
                    } else {
                        // This path goes through finishLoading, which also rolls page back, unlike
                        // the success branch above.
                        ToastUtil.showToast(getActivity(), AppConstants.MESSAGES_BY_CODE.get(res.getResult()));
                        finishLoading();
                    }
                }
                break;
            case MSG_LOAD_FAILED:
                ToastUtil.showToast(getActivity(), "网络异常");
                finishLoading();
                break;
        }
    }

    /**
     * Clears whichever loading state is active. When a load-more fails it decrements page, for
     * example from 3 back to 2, so the next scroll requests page 3 again.
     */
    private void finishLoading() {
        if (isRefreshing) {
            refreshLayout.refreshFinish(0);
        }
        if (isLoadingMore) {
            refreshLayout.loadMoreFinish(0);
            loadingMoreLayout.setVisibility(View.GONE);
            page--;
        }
        isRefreshing = false;
        isLoadingMore = false;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refresh();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    /**
     * Ignored while a refresh is pending. It also resets lastListSize and hasMoreData so paging
     * can resume after an earlier end.
     */
    public void refresh() {
        if (!isRefreshing) {
            isRefreshing = true;
            lastListSize = 0;
            page = 1;
            hasMoreData = true;

            AppManager.startRequest(this, this, MSG_LOAD_VIDEOS, null, null);
        }
    }

    /**
     * The page number is advanced before the request, because onResult reads it at fetch time.
     */
    public void loadMore() {
        if (!isLoadingMore) {
            loadingMoreLayout.setVisibility(View.VISIBLE);
            isLoadingMore = true;
            // Captured before the request so handleResponse can compare the appended list against
            // it.
            lastListSize = videoList.size();
            page++;

            AppManager.startRequest(this, this, MSG_LOAD_VIDEOS, null, null);
        }
    }


    /**
     * Holds the fragment weakly, so a message that arrives after the fragment has been collected
     * is dropped instead of touching its views.
     */
    private static class VideoHandler extends Handler {
        private final WeakReference<BoutiqueVideoFragment2> activityRef;

        public VideoHandler(BoutiqueVideoFragment2 activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResponse(msg);
            }
        }
    }
}
