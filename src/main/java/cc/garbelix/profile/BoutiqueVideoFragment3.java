/*
 * Shows a pull-to-refresh grid of videos, fetched by page number in pages of 30, and opens a
 * detail screen for a tapped video. A request started through AppManager.startRequest arrives in
 * onResult, which calls ApiService.getVideoList and posts either the response or MSG_ERROR to
 * VideoHandler. onMessage then merges the page into videoList and updates the adapter and the
 * empty view. The refreshing, loadingMore and hasMore flags are shared by the scroll listener,
 * refresh, loadMore and onMessage. A refresh restarts at page 1 and replaces the list, a load-more
 * asks for the next page and appends, and handling any reply clears both in-progress flags.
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
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.VideoList;
import cc.garbelix.response.VideoListResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widgets.pulltorefresh.PullToRefreshLayout;
import cc.garbelix.widgets.pulltorefresh.pullableview.PullableGridView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: 显示精品视频
 */
public class BoutiqueVideoFragment3 extends SupportBaseFragment implements
		PullToRefreshLayout.OnRefreshListener {

	/**
	 * Serves both as the request type passed to startRequest and as the what of the success
	 * message, so onResult and onMessage both switch on it.
	 */
	private static final int REQUEST_LIST = 4; // 列表请求码
	private static final int MSG_ERROR = 5;

	/**
	 * Holds the fragment only weakly, so a message that arrives after the fragment is gone is
	 * dropped and does not touch its views.
	 */
	private VideoHandler handler = new VideoHandler(this);
	private List<VideoList> videoList;
	private VideoListAdapter adapter;

	private View emptyView;
	private TextView defaultText, defaultText2;

	private PullToRefreshLayout refreshLayout;
	private PullableGridView gridView;
	private LinearLayout loadMoreLayout;

	/**
	 * pageIndex is the page number sent to the API and starts at 1. pageOffset records the list
	 * size before a load-more and is compared with the size after it to detect an empty page.
	 */
	private int pageSize = 30, pageIndex = 1, pageOffset = 0;

	private boolean refreshing = false;
	private boolean loadingMore = false;
	private boolean hasMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_boutique_video,
				container, false);

		initViews(view);

		return view;
	}

	/**
	 * @Description: 初始化View
	 */
	private void initViews(View view) {
		// The list has to exist before the first request starts, because that reply is appended to
		// it.
		videoList = new ArrayList<VideoList>();
		// Starts the first page load with neither in-progress flag set, so its reply is appended
		// to the empty list and no indicator is closed for it.
		AppManager
				.startRequest(this, this, REQUEST_LIST, "", null);
		emptyView = view.findViewById(R.id.emptyview);
		defaultText = (TextView) emptyView.findViewById(R.id.default_text);
		defaultText2 = (TextView) emptyView.findViewById(R.id.default_text2);
		adapter = new VideoListAdapter(getActivity(), videoList, getDbHelper());
		gridView = (PullableGridView) view.findViewById(R.id.sv_content);
		gridView.setAdapter(adapter);
		// A colour drawable of 0 is fully transparent, so pressing a cell shows no highlight.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,
						VideoDetailsActivity.class);
				// position indexes videoList directly, and the adapter draws from that same list.
				intent.putExtra("videoList", (Serializable) videoList.get(position));
				startActivity(intent);
			}
		});

		// 列表刷新控件
		refreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.ptr_layout);
		refreshLayout.setOnRefreshListener(this);
		loadMoreLayout = (LinearLayout) view
				.findViewById(R.id.layout_loading_more);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The end of the list is checked only once scrolling settles. If the last item is
				// visible and no load is running, loadMore fetches the next page; once hasMore is
				// false, loadMoreFinish closes the footer instead.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& !loadingMore && hasMore) {
						loadMore();
					}
					if (!loadingMore && !hasMore) {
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
	public void onResult(int requestType, Object data) {
		super.onResult(requestType, data);

		switch (requestType) {
		case REQUEST_LIST:
			try {
				// Asks for page pageIndex holding pageSize items, and the third argument 2 is
				// passed as it stands. Any exception, including a network failure, is logged and
				// turned into MSG_ERROR so that onMessage can reset the loading state.
				VideoListResponse response = ApiService
						.getVideoList(pageIndex, pageSize,2);
				handler.sendMessage(Message.obtain(
						handler, REQUEST_LIST, response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_ERROR);
			}
			break;
		}
	}

	/**
	 * @Description: 消息处理
	 */
	private void onMessage(Message message) {
		switch (message.what) {
		case MSG_ERROR:
			ToastUtil.showToast(getActivity(), "网络异常");
			onRequestFailed();
			break;
		case REQUEST_LIST:
			if (message.obj != null) {
				VideoListResponse response = (VideoListResponse) message.obj;
				// A result of 1 means success; any other code is looked up in MESSAGES_BY_CODE for
				// the toast.
				if (response.getResult() == 1) {
					// Only a pull-to-refresh replaces the list; the first load and each load-more
					// append to it.
					if (refreshing) {
						videoList.clear();
					}
					videoList.addAll(response.getVideoList());
					adapter.notifyDataSetChanged();
					emptyView.setVisibility(videoList.size() == 0 ? View.VISIBLE : View.GONE);
					// Example: 30 videos are shown, so loadMore sets pageOffset to 30. If page 2
					// adds nothing, the size stays 30, the two sizes match, and hasMore turns
					// false so the scroll listener stops asking. The else branch also catches an
					// empty page, except on page 1.
					if (pageOffset == videoList.size() && videoList.size() > 0) {
						ToastUtil.showToast(getActivity(),
								getString(R.string.no_more_data_tips));
						hasMore = false;
					} else {
						if (response.getVideoList().size() == 0 && pageIndex != 1) {
							ToastUtil.showToast(getActivity(),
									getString(R.string.no_more_data_tips));
							hasMore = false;
						}
					}
					if (refreshing) {
						refreshLayout.refreshFinish(0);
					}
					if (loadingMore) {
						refreshLayout.loadMoreFinish(0);
						loadMoreLayout.setVisibility(View.GONE);
					}
					// Both flags clear once a reply is handled, which lets the next refresh
					// or load-more start.
					refreshing = false;
					loadingMore = false;
				} else {
					ToastUtil.showToast(getActivity(),
							AppConstants.MESSAGES_BY_CODE.get(response
									.getResult()));
					onRequestFailed();
				}
			} else {
				ToastUtil.showToast(getActivity(), "网络异常");
				onRequestFailed();
			}
			break;
		}
	}

	/**
	 * Closes whichever indicator is open and clears both flags. On a failed load-more it also
	 * steps pageIndex back so the next attempt asks for the same page: if page 3 fails, pageIndex
	 * returns to 2, and the next loadMore raises it to 3 again.
	 */
	private void onRequestFailed() {
		if (refreshing) {
			refreshLayout.refreshFinish(0);
		}
		if (loadingMore) {
			refreshLayout.loadMoreFinish(0);
			loadMoreLayout.setVisibility(View.GONE);
			pageIndex--;
		}
		refreshing = false;
		loadingMore = false;
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		refresh();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}

	/**
	 * Does nothing while a refresh is running. It resets paging to page 1 and re-enables load-more
	 * before starting the request, so the reply, handled with refreshing true, replaces the list.
	 */
	public void refresh() {
		if (!refreshing) {
			refreshing = true;
			pageOffset = 0;
			pageIndex = 1;
			hasMore = true;
			AppManager.startRequest(this, this,
					REQUEST_LIST, null, null);
		}
	}

	/**
	 * Does nothing while a load-more is running. It shows the footer, records the current size in
	 * pageOffset and advances pageIndex, all before onResult reads pageIndex.
	 */
	public void loadMore() {
		if (!loadingMore) {
			loadMoreLayout.setVisibility(View.VISIBLE);
			loadingMore = true;
			pageOffset = videoList.size();
			pageIndex++;
			AppManager.startRequest(this, this,
					REQUEST_LIST, null, null);
		}
	}

	/**
	 * Passes each message to onMessage on the Looper thread the handler was created on, but only
	 * while the fragment is still reachable.
	 */
	private static class VideoHandler extends Handler {
		private final WeakReference<BoutiqueVideoFragment3> fragment;

		public VideoHandler(BoutiqueVideoFragment3 fragment) {
			this.fragment = new WeakReference<BoutiqueVideoFragment3>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (fragment.get() != null) {
				fragment.get().onMessage(msg);
			}
		}
	}
}
