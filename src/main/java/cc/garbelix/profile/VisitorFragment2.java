/*
 * Shows a paged list of visitors who viewed the current user's profile, using offset and pageSize.
 * Each load goes through AppManager.startRequest with REQUEST_BROWSE; onResult calls
 * ApiService.getVisitLog and posts the response, or an error, to VisitorHandler, which runs
 * handleResult on the handler's thread to update the UI. refresh resets offset and sets refreshing
 * so the next result replaces the list, while loadMore sets offset to the current size so the
 * result is appended. Tapping a row opens UserActivity for that visitor's uid.
 */
package cc.garbelix.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.SupportBaseFragment;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.adapter.BrowerAdapter;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.Brower;
import cc.garbelix.response.BrowerResponse;
import cc.garbelix.response.User;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widget.moreListview.LoadMoreListView;
import cc.garbelix.widget.moreListview.RefreshAndLoadMoreView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VisitorFragment2 extends SupportBaseFragment implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListView.LoadMoreListener
{
	private final static int REQUEST_BROWSE = 1;

	/**
	 * Message what 1 carries the response object, and MSG_NETWORK_ERROR reports an exception from
	 * the request.
	 */
	private static final int MSG_NETWORK_ERROR = 2;
	private LoadMoreListView listView;
	private RefreshAndLoadMoreView refreshLayout;
	private BrowerAdapter adapter;
	private List<Brower> visitors;
	private View emptyView;
	private TextView mTvDefaultText,mTvDefaultText2;
	private ImageView mIvDefaultImg;
	private String emptyTitle,emptySubtitle;

	/**
	 * The handler holds the fragment weakly, so messages that arrive after the fragment is
	 * collected are dropped.
	 */
	private VisitorHandler handler = new VisitorHandler(this);
	
	/**
	 * offset is the index of the first record requested; it is 0 on the first load and after
	 * refresh.
	 */
	private int pageSize = 30;
	private int offset = 0;
	/**
	 * True from refresh() until its result is handled. It tells handleResult to clear the list
	 * before appending, and it blocks duplicate refreshes.
	 */
	private boolean refreshing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_visitor, container,
				false);

		initViews(root);

		return root;
	}


	private void initViews(View root) {
		visitors = new ArrayList<>();

		listView = (LoadMoreListView) root.findViewById(R.id.load_more_list);
		refreshLayout = (RefreshAndLoadMoreView) root
				.findViewById(R.id.refresh_and_load_more);
		adapter = new BrowerAdapter(getActivity(), visitors);
		listView.setAdapter(adapter);

		refreshLayout.setLoadMoreListView(listView);
		listView.setRefreshAndLoadMoreView(refreshLayout);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), UserActivity.class);
				User user = new User();
				// Only the uid is filled on the User passed to UserActivity.
				user.setUid(String.valueOf(visitors.get(position).getUid()));
				intent.putExtra("user", user);
				startActivity(intent);
			}
		});
		emptyView = root.findViewById(R.id.emptyview);
		mTvDefaultText=(TextView) emptyView.findViewById(R.id.default_text);
		mTvDefaultText2=(TextView) emptyView.findViewById(R.id.default_text2);
		mIvDefaultImg=(ImageView) emptyView.findViewById(R.id.default_img);
		mIvDefaultImg.setBackgroundResource(R.mipmap.iv_no_access_records);
		// The first load runs with offset 0 and refreshing false, so it appends to the empty list.
		AppManager.startRequest(this, this, REQUEST_BROWSE, null, null);
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		loadMore();
	}


	@Override
	public void onResult(int taskId, Object o) {
		super.onResult(taskId, o);	
		switch (taskId)
		{	
		case REQUEST_BROWSE:
			try
			{
				// Any exception from the call becomes MSG_NETWORK_ERROR.
				BrowerResponse responseDate = ApiService.getVisitLog(pageSize, offset);
				handler.sendMessage(Message.obtain(handler, 1, responseDate));

			}
			catch (Exception e)
			{
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_NETWORK_ERROR);
			}
			break;
		default:
			break;
		}
	}





	private void handleResult(Message msg){
		switch (msg.what) {	

		case 1:
			if (msg.obj != null) {
				BrowerResponse responseData1 = (BrowerResponse) msg.obj;
				if (responseData1.getResult() == 1) {

					emptyTitle="\u8fd8\u6ca1\u6709\u597d\u53cb\u4e3b\u52a8\u770b\u8fc7\u4f60";
					emptySubtitle = "\u8fdb\u5165\u597d\u53cb\u8d44\u6599\u4e3b\u52a8\u770b\u770bTA\u5427\uff01";
					// The empty texts are set from the list size before this page is added; the
					// visibility block below decides the final state.
					showEmptyState(emptyTitle,emptySubtitle);

					if (refreshing)
						visitors.clear();
					refreshing = false;

					visitors.addAll(responseData1.getVisitLog());
					adapter.notifyDataSetChanged();

					// Compares the total size, not the page size. For example, offset 30 with an
					// empty page leaves the size at 30 and ends paging; a first page of 12 ends
					// paging; 60 after two full pages keeps loading on.
					if (offset == visitors.size()&&(visitors.size()>0)) {
						listView.setHaveMoreData(false);
					}else if(visitors.size()<pageSize){
						listView.setHaveMoreData(false);
					} else {
						listView.setHaveMoreData(true);
					}
					if (visitors.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					refreshLayout.setRefreshing(false);
					listView.onLoadComplete();
				} else {
					refreshing = false;
					refreshLayout.setRefreshing(false);
					listView.onLoadComplete();
					ToastUtil.showToast(getActivity(), AppConstants.MESSAGES_BY_CODE.get(responseData1.getResult()));
				}
			} else {
				refreshing = false;
				refreshLayout.setRefreshing(false);
				listView.onLoadComplete();
				dismissLoadingDialog();
				ToastUtil.showToast(getActivity(), "\u7f51\u7edc\u5f02\u5e38");
			}
			break;

		case MSG_NETWORK_ERROR:
			refreshing = false;
			refreshLayout.setRefreshing(false);
			listView.onLoadComplete();
			dismissLoadingDialog();
			ToastUtil.showToast(getActivity(), "\u7f51\u7edc\u5f02\u5e38");

			break;
		default:
			break;
		}
	}


	/**
	 * Static, so it holds no implicit reference to the fragment; fragmentRef is its only link.
	 */
	private static class VisitorHandler extends Handler {
		private final WeakReference<VisitorFragment2> fragmentRef;

		public VisitorHandler(VisitorFragment2 fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (fragmentRef.get() != null) {
				fragmentRef.get().handleResult(msg);
			}
		}
	}


	private void showEmptyState(String title, String subtitle) {
		if (visitors.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			mTvDefaultText.setText(title);
			mTvDefaultText2.setText(subtitle);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新列表
	 */
	public void refresh() {
		// Calls made while a refresh is pending are ignored.
		if (!refreshing) {
			refreshing = true;
			offset = 0;

			AppManager.startRequest(VisitorFragment2.this, VisitorFragment2.this, REQUEST_BROWSE, null, null);
		}
	}

	/**
	 * Not guarded by refreshing. After one full page, offset becomes 30.
	 */
	public void loadMore() {
		offset = visitors.size();
		AppManager.startRequest(VisitorFragment2.this, VisitorFragment2.this, REQUEST_BROWSE, null, null);

	}

}
