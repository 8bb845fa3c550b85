/*
 * Shows, in a pull-to-refresh grid, the users who like this account; locked entries can be opened
 * by spending keys. Three request types run through AppManager.startRequest into onResult, which
 * calls ApiService and posts the result or MSG_ERROR to LikedByHandler for onMessage. Tapping a
 * locked entry first fetches its unlock cost. A confirm dialog then either offers VIP or key
 * purchase when the local key count is too low, or sends the unlock request. A successful unlock
 * lowers the stored key count and marks the entry unlocked. selectedUser, selectedPosition and
 * keySum carry the tapped entry and its cost between these steps, while the refreshing,
 * loadingMore and hasMore flags and pageOffset drive the list paging.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.SupportBaseFragment;
import cc.garbelix.activity.BuyKeyActivity;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.activity.UserVipSpecActivity;
import cc.garbelix.adapter.UserGridAdapter2;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.KeySum;
import cc.garbelix.response.LoveMe;
import cc.garbelix.response.LoveMeResponse;
import cc.garbelix.response.User;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widget.ConfirmDialog;
import cc.garbelix.widget.VipDialog2;
import cc.garbelix.widgets.pulltorefresh.PullToRefreshLayout;
import cc.garbelix.widgets.pulltorefresh.pullableview.PullableGridView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LikedByFragment extends SupportBaseFragment implements PullToRefreshLayout.OnRefreshListener {
	/**
	 * Each request type is also the what of its reply message, so the values have to differ from
	 * each other and from MSG_ERROR.
	 */
	private static final int REQUEST_LIST = 1000;			// 列表请求码
	private static final int REQUEST_UNLOCK_CHECK = 10;		// 检测解锁信息
	private static final int REQUEST_UNLOCK = 11;			// 用户解锁
	private static final int MSG_ERROR = 12;				// 无网络

	private String pageName = "喜欢我页面";
	private LikedByHandler handler56 = new LikedByHandler(this);
	private List<LoveMe> likedMeList;						// 喜欢我的列表
	private UserGridAdapter2 adapter;						// 用户列表适配器

	private View emptyView;
	private TextView defaultText, defaultText2;

	private PullToRefreshLayout refreshLayout;
	private PullableGridView gridView;
	private LinearLayout loadMoreLayout;

	/**
	 * pageSize is sent as the page length. pageOffset is the number of entries already shown: 0
	 * after a refresh and the list size at each load-more.
	 */
	private int pageSize = 10, pageOffset = 0;	// 翻页偏移量

	private ConfirmDialog unlockDialog = null;
	private VipDialog2 vipDialog = null;
	/**
	 * Set only in onMessage from the unlock-check reply. The confirm button reads its key cost,
	 * and the dialog is opened only from that reply.
	 */
	private KeySum keySum;									// 解锁信息，获取解锁信息时存储
	/**
	 * Read when the unlock reply arrives in order to mark that entry unlocked, so it indexes
	 * likedMeList as the list stood at the tap.
	 */
	private int selectedPosition;							// 被点击用户的position，用于更新用户解锁状态
	private LoveMe selectedUser;							// 用户列表中点击用户

	/**
	 * Assigned in onCreateView after initViews has run; deductKeys writes through it.
	 */
	private UserInfoDao dbHelper;

	private boolean refreshing = false;
	private boolean loadingMore = false;
	private boolean hasMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_love, container, false);

		initViews(view);
		AppManager.startRequest(this, this, REQUEST_LIST, null, null);
		dbHelper = UserInfoDao.getInstance(getActivity());

		return view;
	}

	/**
	 * @Description: 初始化UI
	 */
	private void initViews(View view) {
		likedMeList = new ArrayList<LoveMe>();
		AppManager.startRequest(this, this, REQUEST_LIST, null, null);
		emptyView = view.findViewById(R.id.emptyview);
		defaultText = (TextView) emptyView.findViewById(R.id.default_text);
		defaultText2 = (TextView) emptyView.findViewById(R.id.default_text2);
		defaultText.setText("还没有喜欢我的好友");
		adapter = new UserGridAdapter2(getActivity(), likedMeList);
		gridView = (PullableGridView) view.findViewById(R.id.sv_content);
		adapter.setGridView(gridView);
		gridView.setAdapter(adapter);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedUser = likedMeList.get(position);
				selectedPosition = position;
				// An islocked value of 0 means the entry is locked, so its unlock cost is fetched
				// first. Any other value opens the profile, passing the uid and distance.
				if (selectedUser.getIslocked() == 0) {
					// 检测解锁信息
					AppManager.startRequest(LikedByFragment.this, LikedByFragment.this, REQUEST_UNLOCK_CHECK, "", null);
				} else {
					// 跳转到用户详情页
					User user = new User();
					user.setUid(String.valueOf(selectedUser.getUid()));
					user.setDistance(selectedUser.getDistance());
					Intent intent = new Intent(context, UserActivity.class);
					intent.putExtra("user", user);
					startActivity(intent);
				}
			}
		});

		// 列表刷新控件
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
		refreshLayout.setOnRefreshListener(this);
		loadMoreLayout = (LinearLayout) view.findViewById(R.id.layout_loading_more);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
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
		switch (requestType) {
			case REQUEST_UNLOCK_CHECK:
				try {
					// Both unlock calls pass 1 and the uid of the entry set by the tap. This local
					// keySum hides the field, which is set only when onMessage receives the reply.
					KeySum keySum = ApiService.getUnlockInfo(1, selectedUser.getUid());
					handler56.sendMessage(Message.obtain(handler56, REQUEST_UNLOCK_CHECK, keySum));
				} catch (Exception e) {
					Logger.debug(e.getMessage(), e);
					handler56.sendEmptyMessage(MSG_ERROR);
				}
				break;

			case REQUEST_UNLOCK:
				try {
					KeySum keySum = ApiService.unlock(1, selectedUser.getUid());
					handler56.sendMessage(Message.obtain(handler56, REQUEST_UNLOCK, keySum));
				} catch (Exception e) {
					Logger.debug(e.getMessage(), e);
					handler56.sendEmptyMessage(MSG_ERROR);
				}
				break;

			case REQUEST_LIST:
				try {
					// Fetches pageSize entries starting at pageOffset. Any exception here becomes
					// MSG_ERROR, the same code the two unlock requests use.
					LoveMeResponse response = ApiService.getFollowMeList(pageSize, pageOffset);
					handler56.sendMessage(Message.obtain(handler56, REQUEST_LIST, response));
				} catch (Exception e) {
					Logger.debug(e.getMessage(), e);
					handler56.sendEmptyMessage(MSG_ERROR);
				}
				break;
		}
	}

	/**
	 * @Description: 消息处理
	 */
	private void onMessage(Message message) {
		switch (message.what) {
			case REQUEST_UNLOCK_CHECK:
				if (message.obj != null) {
					keySum = (KeySum)message.obj;
					// A result of 1 means the check succeeded and keySum.getKeys() is the cost
					// shown in the dialog. Any other code is shown through MESSAGES_BY_CODE and no
					// dialog opens.
					if (keySum.getResult() == 1) {
						showUnlockDialog("您需要" + keySum.getKeys() + "钥匙开锁此用户");
					} else {
						ToastUtil.showToast(this.getActivity(), AppConstants.MESSAGES_BY_CODE.get(keySum.getResult()));
					}
				} else {
					dismissLoadingDialog();
					ToastUtil.showToast(getActivity(), "网络异常");
				}
				break;

			case REQUEST_UNLOCK:
				if (message.obj != null) {
					KeySum response = (KeySum)message.obj;
					unlockDialog.dismiss();
					// On success, the stored key count is replaced by the server's keys-left value
					// and the tapped entry is flagged unlocked, so a later tap opens the profile
					// directly.
					if (response.getResult() == 1) {
						deductKeys(response);
						likedMeList.get(selectedPosition).setIslocked(1);
						adapter.refresh();
					} else {
						ToastUtil.showToast(this.getActivity(), AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
					}
				} else {
					dismissLoadingDialog();
					ToastUtil.showToast(this.getActivity(), "网络异常");
				}
				break;

			case MSG_ERROR:
				// Any of the three requests can end here, so this closes the loading dialog and
				// the paging indicators together.
				dismissLoadingDialog();
				ToastUtil.showToast(this.getActivity(), "网络异常");
				finishLoading();
				break;

			case REQUEST_LIST:
				if (message.obj != null) {
					LoveMeResponse response = (LoveMeResponse)message.obj;
					// 根据请求结果判断如何操作
					if (response.getResult() == 1) {
						// Every load except a load-more replaces the list, so the initial load and
						// a refresh both start from empty.
						if (!loadingMore) {
							likedMeList.clear();
						}
						likedMeList.addAll(response.getFollowList());
						adapter.notifyDataSetChanged();
						if (likedMeList.size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
						}
						// Example: 20 entries are shown, so load-more sets pageOffset to 20. An
						// empty page leaves the size at 20, so hasMore turns false with a toast.
						// In the other branch, a whole list under 10 also ends paging, such as a
						// first page of 4.
						if (pageOffset == likedMeList.size() && likedMeList.size() > 0) {
							ToastUtil.showToast(this.getActivity(), getString(R.string.no_more_data_tips));
							hasMore = false;
						} else {
							if (likedMeList.size() < 10) {
								hasMore = false;
							}
						}
						finishLoading();
					} else {
						ToastUtil.showToast(this.getActivity(), AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
						finishLoading();
					}
				} else {
					dismissLoadingDialog();
					ToastUtil.showToast(this.getActivity(), "网络异常");
					finishLoading();
				}

				break;
		}
	}

	/**
	 * Closes whichever indicator is open and clears both flags so that refresh and loadMore can
	 * run again. The list is untouched, so a failed load-more recomputes the same offset.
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
	 * before starting the request.
	 */
	public void refresh() {
		if(!refreshing) {
			refreshing = true;
			pageOffset = 0;
			hasMore = true;
			AppManager.startRequest(this, this, REQUEST_LIST, null, null);
		}
	}

	/**
	 * Does nothing while a load-more is running. It shows the footer and takes the current list
	 * size as the offset to send.
	 */
	public void loadMore() {
		if (!loadingMore) {
			loadMoreLayout.setVisibility(View.VISIBLE);
			loadingMore = true;
			pageOffset = likedMeList.size();
			AppManager.startRequest(this, this, REQUEST_LIST, null, null);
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
	 * @Description: 显示解锁提示框
	 */
	private void showUnlockDialog(String message) {
		unlockDialog = new ConfirmDialog(this.getActivity());
		WindowManager.LayoutParams params;
		Window window = unlockDialog.getWindow();
		params = window.getAttributes();
		// The dialog is made 80% as wide as the display, so a 1080 px display gives 864 px. The
		// width is set before show.
		params.width = (int) (this.getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		unlockDialog.getWindow().setAttributes(params);
		unlockDialog.show();
		unlockDialog.setMessage(message);
		unlockDialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "unlock_like");
				// Compares the key count in the local user record with the cost from the check.
				// With too few keys, the VIP dialog opens instead of the unlock request. The
				// confirm dialog closes in both cases.
				if(getDbHelper().getKeys() < keySum.getKeys()) {
					showVipDialog();
				} else {
					AppManager.startRequest(LikedByFragment.this, LikedByFragment.this, REQUEST_UNLOCK, "", null);
				}
				unlockDialog.dismiss();
			}
		});
	}

	/**
	 * @Description: 显示VIP提示框
	 */
	private void showVipDialog() {
		vipDialog = new VipDialog2(this.getActivity());
		WindowManager.LayoutParams params;
		Window window = vipDialog.getWindow();
		params = window.getAttributes();
		// Uses the same 80% width, and the window animation is set before show. Each of the two
		// buttons starts its screen and then closes the dialog.
		params.width = (int)(this.getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		vipDialog.getWindow().setAttributes(params);
		window.setWindowAnimations(R.style.AnimTop2);
		vipDialog.show();
		vipDialog.setVipListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserVipSpecActivity.class);
				startActivity(intent);
				vipDialog.dismiss();
			}
		});
		vipDialog.setBuyKeyListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BuyKeyActivity.class);
				startActivity(intent);
				vipDialog.dismiss();
			}
		});
	}

	/**
		 * @Description: 扣除解锁相应钥匙
		 */
		private void deductKeys(KeySum response) {
			// getDbHelper here returns the user's record. Only its key count changes, to the
			// keys-left value from the unlock reply, and the row is then saved by user id.
			UserContract userInfo = getDbHelper();
			userInfo.setKeys(response.getKeysLeft());
			dbHelper.update(userInfo, userInfo.getUserId());
		}

	/**
	 * Passes each message to onMessage only while the weakly held fragment is still reachable.
	 */
	private static class LikedByHandler extends Handler {
		private final WeakReference<LikedByFragment> fragment;

		public LikedByHandler(LikedByFragment fragment) {
			this.fragment = new WeakReference<LikedByFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (fragment.get() != null) {
				fragment.get().onMessage(msg);
			}
		}
	}
}
