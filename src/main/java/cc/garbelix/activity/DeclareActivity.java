/*
 * Shows attitude questions one at a time, each in a DeclareDetailFragment placed in the same
 * container. onCreate stamps the current time and an optional id, then requests a page; onResult
 * calls ApiService.getTabAttitudes for up to 10 items and posts the response, or a failure, to
 * DeclareHandler, which hands it to handleMessage. The first non-empty page shows item 0, and
 * later pages are appended to declares. showPage(position) slides in that item and asks for the
 * next page when the user is five from the end, and the screen is kept on while the activity is
 * open.
 */
package cc.garbelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.profile.DeclareDetailFragment;
import cc.garbelix.response.Declare;
import cc.garbelix.response.DeclareResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widget.MessageDialog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DeclareActivity extends BaseActivity{
	
	private TextView titleView;
	private Button backButton;
	private ViewPager pager;
	/**
	 * Optional id from the intent, with 0 read as "none" (null); it is cleared after the first
	 * successful reply, so only the first request carries it.
	 */
	private Integer declareId=0;
	/**
	 * Paging cursor: starts as the current time in "yyyy-MM-dd HH:mm:ss", then moves to the last
	 * loaded item's publish time before each later page.
	 */
	private String publishTime;
	private ArrayList<Declare> declares;
	private static final int MSG_LOAD_DECLARES=1;
	private static final int MSG_LOAD_FAILED=3;
	private DeclareHandler handler=new DeclareHandler(this);
	/**
	 * Makes sure the first fragment is shown only once.
	 */
	private boolean firstLoad=true;
	/**
	 * Guards against asking for a second page while one is in flight.
	 */
	private boolean loadingMore=false;
	/**
	 * Taken from the latest response and passed to every fragment that is created.
	 */
	private int commentLocked;
	private MessageDialog dialog=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
			  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setContentView(R.layout.activity_declare);
		publishTime=(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(System.currentTimeMillis()));
		declareId=getIntent().getIntExtra("id", 0);
		if(declareId==0)
			declareId=null;
		initViews();
		AppManager.startRequest(DeclareActivity.this, this,MSG_LOAD_DECLARES, "",null);		
	}

	private void initViews() {
		declares=new ArrayList<Declare>();
		titleView=(TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.tab_declare));
		backButton=(Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
	}
	
	private void showFragment(ArrayList<Declare> declares) {
		if (!isFinishing()) {
			android.app.FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
			// commitAllowingStateLoss keeps the commit from throwing if the activity's state has
			// already been saved.
			transaction.replace(R.id.fl_fragment, DeclareDetailFragment.newInstance(0,declares.get(0),declares.size(),commentLocked));
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.setResult(Activity.RESULT_OK);
			this.finish();
			break;
		}
	}

	@Override
	public void onResult(int what, Object obj) {
		super.onResult(what, obj);
		switch(what){
		case MSG_LOAD_DECLARES:
			try {
				// Page size 10 matches the thresholds in handleMessage and showPage.
				DeclareResponse response=ApiService.getTabAttitudes(10, publishTime, declareId);
				handler.sendMessage(Message.obtain(handler,MSG_LOAD_DECLARES, response));
			}catch(Exception e){
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_LOAD_FAILED);
			}
			break;
		}
	}
	
	private static class DeclareHandler extends Handler{
		private final WeakReference<DeclareActivity> activity;
		
		public DeclareHandler(DeclareActivity activity){
			this.activity=new WeakReference<DeclareActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(activity.get()!=null)
				activity.get().handleMessage(msg);
		}	
	}
	
	private void handleMessage(Message msg) {
		int result=1;
		// Cleared on every reply, success or failure, so showPage can ask again.
		loadingMore=false;
		switch(msg.what){
		case MSG_LOAD_DECLARES:
			if(msg.obj!=null){
				DeclareResponse response=(DeclareResponse) msg.obj;
				result=response.getResult();
				if(result==1){
					declares.addAll(response.getAttitudes());
					commentLocked=response.getCommentLocked();
					// Only a first load of one to ten items shows item 0; later pages only add to
					// the list.
					if(declares.size()>0&&declares.size()<=10&&firstLoad){
						showFragment(declares);
						firstLoad=false;
					}
					// An empty list opens a dialog whose button ends the screen.
					if(declares.size()==0){
						showDialog("今天的问题已经表态完，请明天再来吧！");
					}
					declareId=null;
				}else{
					// Any result other than 1 is shown as the message mapped to that code.
					ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(result));
				}
			}else{
				dismissProgressDialog();
				ToastUtil.showToast(this, "网络异常");
			}
			break;
		case MSG_LOAD_FAILED:
			ToastUtil.showToast(this, "网络异常");
			break;
		}
		
	}
	
	@SuppressLint("NewApi")
    public void showPage(int position) {
		if (!isFinishing()) {
			// A position beyond the loaded items shows nothing, but can still start a load below.
			if(position<declares.size()){
				android.app.FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(
				        R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out,
				        R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
				transaction.replace(R.id.fl_fragment, DeclareDetailFragment.newInstance(position,declares.get(position),declares.size(),commentLocked));
				transaction.commitAllowingStateLoss();
			}
			// Load the next page when the user nears the end of the loaded list
			if(declares.size()>=10&&position==declares.size()-5&&!loadingMore){
				loadingMore=true;
				// For example, with 20 items loaded, reaching position 15 sets the cursor to item
				// 19's time and requests more; with fewer than 10 loaded, no further page is
				// requested.
				publishTime=declares.get(declares.size()-1).getPublishTime();
				AppManager.startRequest(DeclareActivity.this, this,MSG_LOAD_DECLARES, null,null);
			}	
		}
	}
	
	/**
	 * Shows a dialog that can't be cancelled, 80% of the display width (a 1080-pixel display gives
	 * 864); its button dismisses it and ends the activity with RESULT_OK.
	 */
	private void showDialog(String content) {
        dialog = new MessageDialog(this);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        int newWidth = (int) (width * 0.8);
        params.width = newWidth;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setMessage(content);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
	
}
