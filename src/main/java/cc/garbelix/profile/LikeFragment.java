/*
 * Lists the users in the follow list in a pull-to-refresh grid and opens a profile for a tapped
 * entry. A request started through AppManager.startRequest arrives in onResult, which reads the
 * stored latitude and longitude and fetches one page by offset. onMessage merges that page into
 * likeList and updates the empty view and the hasMore flag. refresh and loadMore set the
 * in-progress flags and pageOffset before starting a request, and finishLoading clears those flags
 * after any reply or error. Page views are reported to the analytics agent between onResume and
 * onPause.
 */
package cc.garbelix.profile;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.SupportBaseFragment;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.adapter.LoveGridAdapter;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.Love;
import cc.garbelix.response.LoveResponse;
import cc.garbelix.response.User;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.PrefsHelper;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widgets.pulltorefresh.PullToRefreshLayout;
import cc.garbelix.widgets.pulltorefresh.pullableview.PullableGridView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of users this account likes, paged 10 at a time. onResult makes the network call and
 * passes its result to the views only through handler and onMessage.
 */
public class LikeFragment extends SupportBaseFragment implements PullToRefreshLayout.OnRefreshListener {
	/**
	 * Serves both as the request type and as the what of the success message.
	 */
	private static final int REQUEST_LIKE_LIST = 50;	/* 列表请求码 */
	private static final int MSG_ERROR = 3;				/* 错误提示 */

	/**
	 * The page name reported to the analytics agent. onResume starts the page and onPause ends it,
	 * so both have to use this same string.
	 */
	private String pageName = "我喜欢页面";
	private LikeHandler handler = new LikeHandler(this);
	private List<Love> likeList;
	private LoveGridAdapter adapter;

	private View emptyView;
	private TextView defaultText, defaultText2;

	private PullToRefreshLayout refreshLayout;
	private PullableGridView gridView;
	private LinearLayout loadMoreLayout;

	private int pageSize = 10;
	/**
	 * Sent to the API as the offset of the next page. It is 0 after a refresh and equals
	 * likeList.size() at each load-more.
	 */
	private int pageOffset = 0;	// 翻页偏移量

	private boolean refreshing = false;
	private boolean loadingMore = false;
	private boolean hasMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_love, container, false);

		initViews(view);

		return view;
	}

	/**
	 * @Description: 初始化view
	 */
	private void initViews(View view) {
		likeList = new ArrayList<Love>();
		// Starts the first load with neither flag set, so its reply is appended to the empty list.
		AppManager.startRequest(this, this, REQUEST_LIKE_LIST, "", null);
		emptyView = view.findViewById(R.id.emptyview);
		defaultText = (TextView) emptyView.findViewById(R.id.default_text);
		defaultText2 = (TextView) emptyView.findViewById(R.id.default_text2);
		defaultText.setText("还没有喜欢的好友");
		adapter = new LoveGridAdapter(getActivity(), likeList);
		gridView = (PullableGridView) view.findViewById(R.id.sv_content);
		gridView.setAdapter(adapter);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Builds a User from only the tapped entry's uid (as a string) and its distance,
				// and passes it to UserActivity under the "user" key.
				Love love = likeList.get(position);
				User user = new User();
				user.setUid(String.valueOf(love.getUid()));
				user.setDistance(love.getDistance());
				Intent intent = new Intent(context, UserActivity.class);
				intent.putExtra("user", user);
				startActivity(intent);
			}
		});

		// 列表刷新控件
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
		refreshLayout.setOnRefreshListener(this);
		loadMoreLayout = (LinearLayout) view.findViewById(R.id.layout_loading_more);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops with the last cell visible, no load running and hasMore
				// true, the next page is fetched. When hasMore is false, the load-more footer is
				// closed instead.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1 && !loadingMore && hasMore) {
						loadMore();
					}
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
	public void onResult(int requestType, Object data) {
		super.onResult(requestType, data);

		switch (requestType) {
		case REQUEST_LIKE_LIST:
			try {
				// Location is sent only when both stored strings are non-empty; otherwise lat and
				// lng stay null. A stored value that is not a number makes parseDouble throw, and
				// the catch turns that into MSG_ERROR.
				String latStr = PrefsHelper.getInstance(context).getString("key_lat");
				String lngStr = PrefsHelper.getInstance(context).getString("key_lng");
				Double lat = null, lng = null;
				if (!TextUtils.isEmpty(latStr) && !TextUtils.isEmpty(lngStr)) {
					lat = Double.parseDouble(latStr);
					lng = Double.parseDouble(lngStr);
				}
				// The arguments here are ordered page size first, then offset.
				LoveResponse response = ApiService.getFollowList(pageSize, pageOffset, lat, lng);
				handler.sendMessage(Message.obtain(handler, REQUEST_LIKE_LIST, response));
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
			finishLoading();
			break;

		case REQUEST_LIKE_LIST:
			if (message.obj != null) {
				LoveResponse response = (LoveResponse)message.obj;
				// Only a refresh replaces the list; the initial load and each load-more append to
				// it.
				if (refreshing) {
					likeList.clear();
				}
				likeList.addAll(response.getFollowList());
				adapter.notifyDataSetChanged();
				if (likeList.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				// Example: 10 entries are shown, so loadMore sets pageOffset to 10. An empty reply
				// keeps the size at 10, so the toast shows and hasMore turns false. In the other
				// branch, hasMore also turns false whenever the whole list holds fewer than 10
				// entries, such as a first page of 7.
				if (pageOffset == likeList.size() && likeList.size() > 0) {
					ToastUtil.showToast(getActivity(), getString(R.string.no_more_data_tips));
					hasMore = false;
				} else {
					if (likeList.size() < 10) {
						hasMore = false;
					}
				}
				// Both flags clear once a reply is handled, and that is what lets the next
				// refresh or load-more start.
				finishLoading();
			} else {
				ToastUtil.showToast(getActivity(), "网络异常");
				finishLoading();
			}
			break;
		}
	}

	/**
	 * Closes whichever indicator is open and clears both flags, which lets refresh and loadMore
	 * start again. The list is left as it was, so a failed load-more recomputes the same offset on
	 * its next try.
	 */
	private void finishLoading() {
		if (refreshing) {
			refreshLayout.refreshFinish(0);
		}
		if (loadingMore) {
			refreshLayout.loadMoreFinish(0);
			loadMoreLayout.setVisibility(View.GONE);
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
	 * Does nothing while a refresh is running. It resets the offset and re-enables load-more
	 * before the request reads them.
	 */
	public void refresh() {
		if(!refreshing) {
			refreshing = true;
			pageOffset = 0;
			hasMore = true;
			AppManager.startRequest(this, this, REQUEST_LIKE_LIST, null, null);
		}
	}

	/**
	 * Does nothing while a load-more is running. It shows the footer and takes the current list
	 * size as the offset the request will send.
	 */
	public void loadMore() {
		if (!loadingMore) {
			loadMoreLayout.setVisibility(View.VISIBLE);
			loadingMore = true;
			pageOffset = likeList.size();
			AppManager.startRequest(this, this, REQUEST_LIKE_LIST, null, null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	/**
	 * Passes each message to onMessage only while the weakly held fragment is still reachable.
	 */
	private static class LikeHandler extends Handler {
		private final WeakReference<LikeFragment> fragment;

		public LikeHandler(LikeFragment fragment) {
			this.fragment = new WeakReference<LikeFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (fragment.get() != null) {
				fragment.get().onMessage(msg);
			}
		}
	}
}
