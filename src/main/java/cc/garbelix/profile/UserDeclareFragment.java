/*
 * Shows a paged list of another user's declarations inside a scrolling tab, with an empty-state
 * view when there are none. onCreateView reads the user from the activity intent and starts
 * request tag 1 through AppManager. onResult handles tag 1 by calling ApiService and posting the
 * response to DeclareHandler. onResponse then appends the page to the shared declares list,
 * refreshes the adapter and resizes either the empty view or the list area to fit the screen.
 * loadMore sets the paging cursor and previousSize before issuing the same request again.
 */
package cc.garbelix.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.TabFragment;
import cc.garbelix.activity.AloneDeclareActivity;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.adapter.DeclareRecordAdapter;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.User;
import cc.garbelix.response.UserDeclare;
import cc.garbelix.response.UserDeclareResponse;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widgets.slidingtab.NotifyingScrollView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UserDeclareFragment extends TabFragment {
	private static final int MSG_EMPTY = 0;
	/**
	 * MSG_LOAD carries a UserDeclareResponse in msg.obj (possibly null); MSG_ERROR carries nothing
	 * and signals an exception during the request.
	 */
	private static final int MSG_LOAD = 1;
	private static final int MSG_ERROR = 3;
	private TextView emptyText,emptySubText,moreText;
	private ImageView emptyImage;
	private User user;
	private String pageName = "看别人的表态";
	private ListView listView;
	private RelativeLayout loadingLayout;
	// data
	private ArrayList<UserDeclare> declares;
	private DeclareRecordAdapter adapter;
	/**
	 * Paging cursor: the id of the last loaded declaration, or null to ask for the first page.
	 */
	private Integer lastDeclareId;
	private View emptyView,listLayout;
	/**
	 * Static, so these heights are shared by every instance; onCreateView writes screenHeight and
	 * measureListHeight writes listHeight.
	 */
	private static float screenHeight,listHeight;
	/**
	 * Handler's no-argument constructor binds to the Looper of the thread that builds the
	 * fragment, so onResponse runs on that thread.
	 */
	private DeclareHandler handler = new DeclareHandler(this);
	private int scrollOffset = 2;
	/**
	 * Used both as the request page size and as the threshold below which the list is treated as
	 * complete.
	 */
	private int pageSize = 30;
	private NotifyingScrollView scrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_info_declare, container, false);
        DisplayMetrics dm = new DisplayMetrics();  
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        
		initViews(view);
		
		// The intent must carry a User under "user"; onResult parses its uid for every request.
		user = (User) getActivity().getIntent().getSerializableExtra("user");
		// Tag 1 is the only tag onResult acts on.
		AppManager.startRequest(this, this, 1, null, null);
		return view;
	}

	@Override
	public void adjustScroll(int tag, int sum) {
		if (scrollView != null) {
			// Scrolls to sum minus tag; for example sum 300 and tag 100 place the view at y 200.
			scrollView.scrollTo(0, (sum - tag));
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews(View v) {
		scrollView = (NotifyingScrollView) v.findViewById(R.id.scrollview);
		scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged (ScrollView scrollView, int x, int y, int oldx, int oldy) {
				if (scrollTabHolder != null) {
					// Scroll changes are forwarded with scrollOffset so the tab holder can sync
					// its header.
					scrollTabHolder.onScroll (scrollView, x, y, oldx, oldy, scrollOffset);
				}
			}
		});
		// Paging state starts empty, so the first request has a null cursor.
		declares = new ArrayList<UserDeclare>();
		lastDeclareId = null;
		previousSize = 0;
		listView = (ListView) v.findViewById(R.id.lv_list);
		// The adapter shares this same list, so addAll followed by notifyDataSetChanged is enough
		// to show new rows.
		adapter = new DeclareRecordAdapter(getActivity(), declares);
		listView.setAdapter(adapter);
		listLayout = v.findViewById(R.id.view);
		emptyView = v.findViewById(R.id.emptyview);
		emptyText =(TextView) emptyView.findViewById(R.id.default_text);
		emptySubText=(TextView)emptyView.findViewById(R.id.default_text2);
		emptyImage =(ImageView) emptyView.findViewById(R.id.default_img);
		emptyImage.setBackgroundResource(R.mipmap.iv_no_declare);
		emptyText.setText("TA还未表态哦！");
		
        moreText = (TextView) v.findViewById(R.id.tv_more);
        moreText.setOnClickListener(this);
        loadingLayout = (RelativeLayout) v.findViewById(R.id.rl_listview_loading);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), AloneDeclareActivity.class);
				// Position indexes declares directly; the item's aid, not its id, is passed on as
				// "id".
				intent.putExtra("id", declares.get(position).getAid());
				startActivity(intent);				
			}
			
		});
	}

	@Override
	public void onResult(int tag, Object object) {
		super.onResult(tag, object);
		switch (tag) {
		case 1:
			try {
				// A uid that is not numeric throws here and ends in MSG_ERROR, as does any failure
				// inside getUserAttitudes.
				UserDeclareResponse response = ApiService.getUserAttitudes(Integer.valueOf(user.getUid()), pageSize, lastDeclareId);
				// The response is posted to the handler so that onResponse runs on the thread the
				// handler was created on, not inside onResult.
				handler.sendMessage(Message.obtain(handler, MSG_LOAD,response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_ERROR);
			}			
			break;
		default:
			break;
		}
	}
	
	private int previousSize = 0;
	private void onResponse(Message msg) {
		switch (msg.what) {
		case MSG_LOAD:
			if (msg.obj != null) {
				UserDeclareResponse response = (UserDeclareResponse) msg.obj;				
				// Data is applied only when the result code is 1 and the fragment still has an
				// activity.
				if (response.getResult() == 1	&& (UserActivity) getActivity() != null) {
					declares.addAll(response.getList());
					adapter.notifyDataSetChanged();
					
                    // An unchanged size means the last page added nothing; for example
                    // previousSize 30 and an empty page leave the size at 30, so the user is told
                    // there is no more data.
                    if(previousSize == declares.size() && declares.size() > 0){
                        ToastUtil.showToast(getActivity(),getString(R.string.no_more_data_tips));                      
                        moreText.setText("没有更多数据了！");
                    }                                        
                    // This compares the total loaded, not the page just received; a first page of
                    // 12 is below 30 and marks the end.
                    if(declares.size() < pageSize){
                		moreText.setText("没有更多数据了！");
                    }
					if (declares.size()==0) {
						emptyView.setVisibility(View.VISIBLE);
						listLayout.setVisibility(View.GONE);
						moreText.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						// The empty view fills the screen height minus 170dp.
						int menuHeight = (int) (screenHeight-dpToPx(getActivity(), 170));
						ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();             		 
						layoutParams.height = menuHeight;             		 
						emptyView.setLayoutParams(layoutParams);						
					} else {						
						emptyView.setVisibility(View.GONE);
						listLayout.setVisibility(View.VISIBLE);
						moreText.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);

						// This must run before the next line, which reads the listHeight it
						// stores.
						measureListHeight(listView);						
						// For example, a 1920px screen, a 1200px list and density 3 (214dp =
						// 642px) leave 78px for the list layout.
						int menuHeight = (int) (screenHeight-(listHeight+dpToPx(getActivity(), 214)));
						ViewGroup.LayoutParams layoutParams = listLayout.getLayoutParams();             		 
						layoutParams.height = menuHeight;             		 
						listLayout.setLayoutParams(layoutParams);
					}
				} else {
					onRequestFailed();
				}
			} else {
				onRequestFailed();
				ToastUtil.showToast(getActivity(), "网络异常");
			}
			break;
		case MSG_ERROR:
			// Restores the "more" control so the user can retry.
			onRequestFailed();
            ToastUtil.showToast(getActivity(),"网络异常");
			break;
		default:
			break;
		}
	}

	/** Ends the loading state so that "more" can be tapped again. */
	private void onRequestFailed() {
		loadingLayout.setVisibility(View.GONE);
		moreText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_more:
			moreText.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadMore();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName); // （页面名称）统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	/**
	 * 加载后面的数据
	 */
	public void loadMore(){
		// The list may be empty after a failed first load; then the first page is requested again.
		lastDeclareId = declares.isEmpty() ? null : declares.get(declares.size() - 1).getId();
		// Saved so onResponse can tell whether the next page added any items.
		previousSize = declares.size();
		AppManager.startRequest(this, this, 1, null, null);
	}	
	public int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 to round to the nearest pixel; density 2.75 times 170dp gives 467.5, which
		// becomes 468.
		return (int) (density * dp + 0.5f);
	}
	public static void measureListHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				// A null convertView makes the adapter build a fresh row, and UNSPECIFIED measure
				// specs give each row its natural height.
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				Log.w("HEIGHT"+"===" + i, String.valueOf(totalHeight));
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows; three 100px rows with a 2px divider give 304.
		params.height = (totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
		// The same total is kept in the static listHeight for onResponse to size the surrounding
		// layout.
		listHeight = (totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1));
	}
	/**
	 * Holds the fragment weakly so queued messages don't keep it alive; once it is collected,
	 * messages are dropped.
	 */
	private static class DeclareHandler extends Handler {
		private final WeakReference<UserDeclareFragment> ref;

		public DeclareHandler (UserDeclareFragment userDeclareFragment) {
			ref = new WeakReference<UserDeclareFragment>(userDeclareFragment);
		}

		@Override
		public void handleMessage (Message msg) {
			if (ref.get() != null) {
				ref.get().onResponse(msg);
			}
		}
	}
}
