/*
 * Lists the user's own attitude records in pages of 30, with pull-to-refresh and load-more, and
 * shows a total count and a counted-up top-match percentage. Every load goes through
 * AppManager.startRequest; onResult calls ApiService.getUserAttitudes with the cursor lastId and
 * posts the response, or a failure, to DeclareRecordHandler. Its handleMessage appends to or
 * replaces records, refreshes the adapter and decides whether more pages exist. refreshRecords
 * resets the cursor and marks the next reply to replace the list, while loadNextPage moves the
 * cursor to the last record's id.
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
import cc.garbelix.adapter.DeclareRecordAdapter;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.UserDeclare;
import cc.garbelix.response.UserDeclareResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widget.moreListview.LoadMoreListView;
import cc.garbelix.widget.moreListview.RefreshAndLoadMoreView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DeclareRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.LoadMoreListener{
	private TextView titleView;
	private Button backButton;
	private TextView matchText;
	private TextView totalText;
	private View emptyView;  
	private TextView emptyText;
	private TextView emptyText2;
	private ImageView emptyImage;
	private LoadMoreListView listView;
	private RefreshAndLoadMoreView refreshView;
	private DeclareRecordAdapter adapter;
	private ArrayList<UserDeclare> records;
	/**
	 * Paging cursor; null asks for the first page.
	 */
	private Integer lastId;
	private DeclareRecordHandler handler=new DeclareRecordHandler(this);
	private static final int MSG_LOAD_RECORDS=1;
	private static final int MSG_LOAD_FAILED=3;
	/**
	 * Percentage on screen; only the counting thread changes it, holding the activity's lock.
	 */
	private int progress=0;
	/**
	 * List size before the last load-more, compared with the size afterwards to spot a page that
	 * returned nothing; reset to 0 on refresh.
	 */
	private int loadedCount=0;
	private int pageSize=30;
	/**
	 * Set while a refresh is pending, so its reply replaces the list instead of appending to it.
	 */
	private boolean refreshing=false;
	/**
	 * Generation number; each animateProgress call raises it, which makes older counting threads
	 * stop.
	 */
	private int animGen=0;
	
	View placeholderView;
	
	/**
	 * Created with the activity, so the counting thread's messages update matchText on that
	 * looper; arg1 1 is the only tag handled.
	 */
	private Handler percentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				matchText.setText(progress + "%");
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_declare_record);
		AppManager.startRequest(this, this, MSG_LOAD_RECORDS, "",null);
		initViews();
	}
	
	private void initViews(){
		records=new ArrayList<UserDeclare>(); 
		titleView=(TextView) findViewById(R.id.tv_title);
		titleView.setText("我的表态");
		backButton=(Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		matchText=(TextView) findViewById(R.id.tv_match);
		totalText=(TextView) findViewById(R.id.tv_totalCount);
		emptyView = findViewById(R.id.emptyview);
		emptyText = (TextView) emptyView.findViewById(R.id.default_text);
		emptyText2 = (TextView) emptyView.findViewById(R.id.default_text2);
		emptyImage = (ImageView) emptyView.findViewById(R.id.default_img);
		emptyImage.setBackgroundResource(R.mipmap.iv_no_declare);
		emptyText.setText("您还未表态哦！");
		listView=(LoadMoreListView) findViewById(R.id.load_more_list);
		refreshView = (RefreshAndLoadMoreView) findViewById(R.id.refresh_and_load_more);
		adapter=new DeclareRecordAdapter(this, records);
		listView.setAdapter(adapter);
		refreshView.setLoadMoreListView(listView);
		listView.setRefreshAndLoadMoreView(refreshView);
		refreshView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(DeclareRecordActivity.this,AloneDeclareActivity.class);
				// Opens AloneDeclareActivity for the tapped record's aid.
				intent.putExtra("id", records.get(position).getAid());
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onRefresh() {
		refreshRecords();
	}

	@Override
	public void onLoadMore() {
		loadNextPage();
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_back:
			this.finish();
			break;
		}
	}
	
	@Override
	public void onResult(int action, Object param) {
		super.onResult(action, param);
		switch (action) {
		case MSG_LOAD_RECORDS:
			try {
				// Asks for pageSize records after lastId.
				UserDeclareResponse response=ApiService.getUserAttitudes(null, pageSize, lastId);
				handler.sendMessage(Message.obtain(handler, MSG_LOAD_RECORDS, response));
			}catch(Exception e){
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_LOAD_FAILED);
			}
			break;
		}
	}
	
	
	private static class DeclareRecordHandler extends Handler{
		private final WeakReference<DeclareRecordActivity> activity;
		
		public DeclareRecordHandler(DeclareRecordActivity activity){
			this.activity=new WeakReference<DeclareRecordActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(activity.get()!=null)
				activity.get().handleMessage(msg);
		}	
	}
	
	private void handleMessage(Message msg) {
		int result=1;
		switch(msg.what){
		case MSG_LOAD_RECORDS:
			if(msg.obj!=null){
				UserDeclareResponse response=(UserDeclareResponse) msg.obj;
				result=response.getResult();
				if(result==1){
					// A refresh reply replaces the list; any other reply is appended.
					if(refreshing)
						records.clear();
					refreshing=false;
					records.addAll(response.getList());
					adapter.notifyDataSetChanged();
					// A top match of 0 or less leaves the shown percentage as it is.
					if(response.getTopMatch()>0)
						animateProgress(response.getTopMatch());
					showTotalCount(response.getTotalCount());
					// More pages are offered only when the list holds at least pageSize records
					// and its size differs from loadedCount. For example, a first page of 30 keeps
					// load-more on, a first page of 12 turns it off, and a load-more that adds
					// nothing turns it off.
					if(loadedCount==records.size()&&records.size()>0){
						listView.setHaveMoreData(false);
					}else if(records.size()<pageSize){
						listView.setHaveMoreData(false);
					}else{
						listView.setHaveMoreData(true);
					}
					if(records.size()==0){
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}else{
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					// Both the pull-down spinner and the footer loader are stopped once the reply
					// is applied.
					refreshView.setRefreshing(false);
					listView.onLoadComplete();
				}else{
					ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(result));
					stopLoading();
				}
			}else{
				dismissProgressDialog();
				ToastUtil.showToast(this, "网络异常");
				stopLoading();
			}
			break;
		case MSG_LOAD_FAILED:
			ToastUtil.showToast(this, "网络异常");
			stopLoading();
			break;
		}
	}
	
	/**
	 * Clears the refresh flag so a new refresh can start after a failure; records already shown
	 * are kept.
	 */
	private void stopLoading() {
		refreshing=false;
		refreshView.setRefreshing(false);
		listView.onLoadComplete();
	}
	
	private void showTotalCount(int count) {
		totalText.setText("您已对"+count+"个问题进行了表态");
	}
	
	// Counts the shown match percentage to the target value
	private void animateProgress(final int val) {
        // For example, val 50 gives 20 ms per step and about one second in all. Above 1000 the
        // interval is 0. Each call counts from the shown value to the new one, up or down, and
        // stops any earlier count; an unchanged value shows no count at all.
        final int interval=1000/val;
        // This thread's generation, compared on every step so a newer call stops it.
        final int gen;
        synchronized (this) {
            gen=++animGen;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
            	while (true) {
            		// Check and step happen under one lock, so only the latest thread changes
            		// progress.
            		synchronized (DeclareRecordActivity.this) {
            			if (gen != animGen || progress == val)
            				break;
            			progress+=progress<val?1:-1;
            		}
            		try {
        				Thread.sleep(interval);
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        			}
        			// One message per step, sent after the sleep, so each value appears one
        			// interval after it is set.
        			Message msg = new Message();
        			msg.arg1 = 1;
        			percentHandler.sendMessage(msg);
            	}
            }
        }).start();
    }
	
	public void loadNextPage(){
		// Needs at least one record loaded; the cursor becomes the last record's id.
		lastId=records.get(records.size()-1).getId();
		loadedCount=records.size();
		AppManager.startRequest(this, this, MSG_LOAD_RECORDS, null,null);
	}
	
	public void refreshRecords(){
		// Ignored while a refresh is pending.
		if(!refreshing){
			refreshing=true;
			lastId=null;
			loadedCount=0;
			AppManager.startRequest(this, this, MSG_LOAD_RECORDS, null,null);
		}
	}
	
}
