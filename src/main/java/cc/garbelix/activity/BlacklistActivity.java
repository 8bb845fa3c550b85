/*
 * Shows the user's blacklist as a paged list with pull-to-refresh and load-more. onCreate asks for
 * the first page. A refresh sets the offset back to 0 and marks isRefreshing so the next result
 * replaces the list, while load-more sets the offset to the current size so the result is
 * appended. Each request goes through onResult, which calls the API, and then through handler to
 * handleResult. handleResult updates the shared list, the has-more flag and the empty view.
 * Tapping a row opens UserActivity for that entry.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.adapter.BlackAdapter;
import cc.garbelix.response.Black;
import cc.garbelix.response.BlackResponse;
import cc.garbelix.response.User;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.widget.moreListview.LoadMoreListView;
import cc.garbelix.widget.moreListview.RefreshAndLoadMoreView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 黑名單页面
 */
public class BlacklistActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		LoadMoreListView.LoadMoreListener {

	/**
	 * The ids link startRequest, onResult and handleResult.
	 */
	private static final int MSG_LOAD_LIST = 1;
	private static final int MSG_NETWORK_ERROR = 3;

	private TextView titleView;
	private Button backButton;
	private LoadMoreListView listView;
	private RefreshAndLoadMoreView refreshLayout;
	private View emptyView;
	private TextView emptyTitleText;
	private TextView emptySubText;
	private ImageView emptyImage;

	/**
	 * Load results come back through handler, so list and view changes happen in handleResult.
	 */
	private BlacklistHandler handler = new BlacklistHandler(this);

	/**
	 * The same list object is given to the adapter, so it is changed in place and then announced
	 * with notifyDataSetChanged.
	 */
	private List<Black> blacklist;
	private BlackAdapter adapter;

	/**
	 * pageSize is sent with every request, and pageOffset is where the next page starts.
	 */
	private int pageSize = 10;
	private int pageOffset = 0;
	/**
	 * When true, the next successful load clears the list before adding items, so a refresh
	 * replaces the data instead of appending to it.
	 */
	private boolean isRefreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);

		initViews();

		// The first load runs with offset 0 and isRefreshing false, so its items are appended to
		// the empty list.
		AppManager.startRequest(this, this, MSG_LOAD_LIST, "", null);
	}

	private void initViews() {
		blacklist = new ArrayList<Black>();

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.black_title);

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		listView = (LoadMoreListView) findViewById(R.id.load_more_list);
		refreshLayout = (RefreshAndLoadMoreView) findViewById(R.id.refresh_and_load_more);

		// The list and the refresh layout are linked both ways so each can coordinate the other's
		// loading state.
		refreshLayout.setLoadMoreListView(listView);
		listView.setRefreshAndLoadMoreView(refreshLayout);

		// 下拉刷新和上拉加载监听
		refreshLayout.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);

		adapter = new BlackAdapter(this, blacklist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes blacklist directly, which works because the adapter shows
				// that same list.
				Black black = blacklist.get(position);

				User user = new User();
				// Only the uid is filled in, taken from the entry's itid, before the User is
				// passed to UserActivity.
				user.setUid(String.valueOf(black.getItid()));

				Intent i = new Intent(context, UserActivity.class);
				i.putExtra("user", user);
				startActivity(i);
			}
		});

		emptyView = findViewById(R.id.emptyview);
		emptyTitleText = (TextView) emptyView.findViewById(R.id.default_text);
		emptySubText = (TextView) emptyView.findViewById(R.id.default_text2);
		emptyTitleText.setText("没有黑名单好友");
		emptyImage = (ImageView) emptyView.findViewById(R.id.default_img);
		emptyImage.setBackgroundResource(R.mipmap.iv_no_blacklist);
	}

	@Override
	public void onRefresh() {
		refreshList();
	}

	@Override
	public void onLoadMore() {
		loadMoreItems();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(int msgId, Object obj) {
		super.onResult(msgId, obj);

		switch (msgId) {
		case MSG_LOAD_LIST:
			try {
				// pageSize and pageOffset are read when the call is made, so they reflect the
				// latest refresh or load-more.
				BlackResponse response = ApiService.getBlackList(pageSize,
						pageOffset);
				handler.sendMessage(Message.obtain(handler, MSG_LOAD_LIST, response));
			} catch (Exception ex) {
				Logger.debug(ex.getMessage(), ex);
				handler.sendEmptyMessage(MSG_NETWORK_ERROR);
			}
			break;
		default:
			break;
		}
	}

	private void handleResult(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_LIST:
			if (msg.obj != null) {
				BlackResponse response = (BlackResponse) msg.obj;

				if (response.getResult() == 1) {
					// The clear happens only after a successful refresh, so the old rows stay
					// visible while the refresh is loading and if it fails.
					if (isRefreshing) {
						blacklist.clear();
					}

					isRefreshing = false;
					blacklist.addAll(response.getBlackList());
					adapter.notifyDataSetChanged();

					// There is no more data when a load-more added nothing, or when the list holds
					// fewer than the literal 10. For example, with 10 rows, a load-more at offset
					// 10 that returns 0 items leaves the size at 10, equal to the offset. With 25
					// rows after offset 20, the list still shows it has more.
					if ((pageOffset == blacklist.size() && blacklist.size() > 0)
							|| blacklist.size() < 10) {
						listView.setHaveMoreData(false);
					} else {
						listView.setHaveMoreData(true);
					}

					// When the list is empty, the placeholder is shown in its place.
					if (blacklist.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}

					// Both the pull indicator and the load-more footer are reset, whichever one
					// started the request.
					refreshLayout.setRefreshing(false);
					listView.onLoadComplete();
				} else {
					// Failure paths also clear isRefreshing and both indicators, so another
					// refresh or load-more can start.
					isRefreshing = false;
					refreshLayout.setRefreshing(false);
					listView.onLoadComplete();
					ToastUtil.showToast(BlacklistActivity.this,
							AppConstants.MESSAGES_BY_CODE.get(response
									.getResult()));
				}
			} else {
				isRefreshing = false;
				refreshLayout.setRefreshing(false);
				listView.onLoadComplete();
				dismissProgressDialog();

				ToastUtil.showToast(BlacklistActivity.this, "网络异常");
			}

			break;
		case MSG_NETWORK_ERROR:
			isRefreshing = false;
			refreshLayout.setRefreshing(false);
			listView.onLoadComplete();
			dismissProgressDialog();

			ToastUtil.showToast(BlacklistActivity.this, "网络异常");
			break;
		default:
			break;
		}
	}

	// 刷新黑名单列表
	public void refreshList() {
		// If a refresh is already pending, the offset is not reset again, but a second request is
		// still sent.
		if (!isRefreshing) {
			isRefreshing = true;
			pageOffset = 0;
		}

		AppManager.startRequest(this, this, MSG_LOAD_LIST, null, null);
	}

	// 加载更多..
	public void loadMoreItems() {
		// The offset is the number of rows already loaded; for example, 10 rows make the next
		// request start at 10.
		pageOffset = blacklist.size();
		AppManager.startRequest(this, this, MSG_LOAD_LIST, null, null);
	}

	private static class BlacklistHandler extends Handler {
		private final WeakReference<BlacklistActivity> activityRef;

		public BlacklistHandler(BlacklistActivity activity) {
			activityRef = new WeakReference<BlacklistActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BlacklistActivity activity = activityRef.get();

			if (activity != null) {
				activity.handleResult(msg);
			}
		}
	}
}
