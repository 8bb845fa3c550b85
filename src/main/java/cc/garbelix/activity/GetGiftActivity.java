/*
 * Lists the gifts the user has received, page by page, with charm point and cash totals, and lets
 * the user sign for unsigned gifts or open withdrawal. Each server call runs in onResult under a
 * request code (TYPE_LOAD or TYPE_SIGN) and posts its reply, or a failure, to handler. The handler
 * passes it to handleResponse, which updates the list and views. Paging state lives in pageOffset,
 * giftList and refreshing, which refreshGifts, loadMoreGifts and handleResponse share. Signing
 * depends on signGift storing selectedGift and selectedPosition before its request runs.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.adapter.GetGiftAdapter;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.response.GetGift;
import cc.garbelix.response.GetGiftResponse;
import cc.garbelix.response.User;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widget.MessageDialog;
import cc.garbelix.widget.moreListview.LoadMoreListView;
import cc.garbelix.widget.moreListview.RefreshAndLoadMoreView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GetGiftActivity extends BaseActivity {

    /**
     * Holds the activity weakly so queued replies don't keep it alive. A message that arrives
     * after the activity is collected is dropped.
     */
    private static class GetGiftHandler extends Handler {

        private final WeakReference<GetGiftActivity> activityRef;

        public GetGiftHandler(GetGiftActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GetGiftActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleResponse(msg);
            }
        }
    }

    /**
     * Created while the activity is being constructed, so messages are handled on the thread that
     * constructed it, where handleResponse can touch views.
     */
    private GetGiftHandler handler = new GetGiftHandler(this);

    /**
     * TYPE_LOAD and TYPE_SIGN are both the code passed to AppManager.startRequest and the what of
     * the reply message. MSG_NETWORK_ERROR marks a thrown exception, and its arg1 is TYPE_LOAD for
     * a failed page load and 0 for a failed sign.
     */
    private static final int TYPE_LOAD = 1;
    private static final int TYPE_SIGN = 2;
    private static final int MSG_NETWORK_ERROR = 3;

    private Button backButton;
    private TextView titleView;
    private TextView charmText;
    private TextView moneyText;
    private Button moneyButton;
    private TextView emptyTitleText;
    private TextView emptySubText;
    private ImageView emptyImage;
    private LoadMoreListView listView;
    private RefreshAndLoadMoreView refreshView;


    private GetGiftAdapter adapter;
    private List<GetGift> giftList;

    /**
     * pageOffset is the number of gifts already held when a page is requested. It is 0 on refresh
     * and giftList.size() on load more, for example 10 after one full page.
     */
    private int pageSize = 10;
    private int pageOffset = 0;

    private MessageDialog messageDialog = null;

    /**
     * True from refreshGifts until the next load reply or load failure. While it is set, the reply
     * replaces giftList instead of appending to it, and further refresh requests are ignored.
     */
    private boolean refreshing = false;

    private View emptyView;
    /**
     * Set by signGift and openUserProfile. The sign request and its reply read the gift and
     * position stored here.
     */
    private GetGift selectedGift;
    private int selectedPosition;
    /**
     * Running totals shown at the top. They are taken from the first gift of each successful load
     * page and raised locally after each successful sign.
     */
    private int charmPoints;
    private double cash;
    /**
     * Both come from the load reply and are forwarded with the totals to WithdrawalActivity.
     */
    private String account;
    private String realName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_gift);
		
		initViews();
        //update data
        AppManager.startRequest(this, this, TYPE_LOAD,"",null);
	}
	
	private void initViews(){
        // Starts as an empty gift so selectedGift is not null before any row is chosen.
        selectedGift = new GetGift();
        giftList = new ArrayList<>();
		titleView = (TextView) findViewById(R.id.tv_title);
        moneyButton = (Button) findViewById(R.id.btn_money);
        moneyButton.setOnClickListener(this);
		titleView.setText(R.string.get_gift_title);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		charmText = (TextView) findViewById(R.id.tv_ml);
		moneyText = (TextView) findViewById(R.id.tv_money);

		listView = (LoadMoreListView) findViewById(R.id.lv_list);
        refreshView = (RefreshAndLoadMoreView) findViewById(R.id.refresh_and_load_more);

        emptyView = findViewById(R.id.emptyview);
        emptyTitleText = (TextView)emptyView.findViewById(R.id.default_text);
        emptySubText = (TextView)emptyView.findViewById(R.id.default_text2);
        emptyTitleText.setText("还没有收到好友礼物");
        emptySubText.setText("进入好友资料跟TA聊聊天吧！");
        emptyImage = (ImageView)emptyView.findViewById(R.id.default_img);
        emptyImage.setBackgroundResource(R.mipmap.iv_no_gift);
        // The adapter is built on giftList, and each change to that list in this class is followed
        // by notifyDataSetChanged.
        adapter = new GetGiftAdapter(this,giftList);
        listView.setAdapter(adapter);
        refreshView.setLoadMoreListView(listView);
        listView.setRefreshAndLoadMoreView(refreshView);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshGifts();
            }
        });

        listView.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreGifts();
            }
        });
	}

    /**
     * Only a gift whose checked flag is 0 starts a sign request. Choosing a signed gift still
     * updates selectedGift and selectedPosition but sends nothing.
     */
    public void signGift(int position){
        selectedGift = giftList.get(position);
        selectedPosition = position;
        if(selectedGift.getChecked()==0){
            AppManager.startRequest(this, this, TYPE_SIGN,"",null);
        }
    }

    public void openUserProfile(int position){
        selectedGift = giftList.get(position);
        Intent intent = new Intent(this, UserActivity.class);
        // The profile screen receives a User that carries only the sender's uid, converted with
        // String.valueOf.
        User user = new User();
        user.setUid(String.valueOf(selectedGift.getUid()));
        intent.putExtra("user", user);
        startActivity(intent);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
        case R.id.btn_money:
            // Withdrawal opens only with a positive charm total. It uses request code 1, and
            // onActivityResult refreshes the list whatever the result.
            if(charmPoints>0){
                Intent intent = new Intent(this,WithdrawalActivity.class);
                intent.putExtra("charm",charmPoints);
                intent.putExtra("rcash",cash);
                intent.putExtra("name",realName);
                intent.putExtra("account",account);
                startActivityForResult(intent,1);
            }else{
                ToastUtil.showToast(this,"您还没有可以兑换的魅力值");
            }
            break;
		}
	}

    @Override
    public void onResult(int what, Object object) {
        super.onResult(what,object);
        switch (what){
            case TYPE_LOAD:
                // Fetches up to pageSize gifts starting at pageOffset. A null reply is posted
                // unchanged and reported as a network problem by handleResponse.
                try {
                    GetGiftResponse response = ApiService.getUserGiftNoCheck(pageSize,pageOffset);
                    handler.sendMessage(handler.obtainMessage(TYPE_LOAD,response));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    // Setting arg1 to TYPE_LOAD tells handleResponse to also end the refresh and
                    // load-more indicators.
                    handler.sendMessage(handler.obtainMessage(MSG_NETWORK_ERROR, TYPE_LOAD, 0));
                }
                break;
            case TYPE_SIGN:
                try {
                    // Sends the selected gift's id and charm points. The reply is applied to the
                    // row at selectedPosition.
                    CommonResponse response = ApiService.updateUserGift(selectedGift.getId(),selectedGift.getCharmpoints());
                    handler.sendMessage(handler.obtainMessage(TYPE_SIGN, response));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    // An empty message leaves arg1 at 0, so only the progress dialog and the toast
                    // are handled and the list state is untouched.
                    handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
                break;
        }
    }
    private void handleResponse(Message msg){
        switch (msg.what){
            case TYPE_LOAD:
                if(msg.obj==null){
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }else{
                    GetGiftResponse response = (GetGiftResponse) msg.obj;
                    if(response.getResult()==1){
                        realName = response.getName();
                        account = response.getAccount();
                        // Totals are read from the first gift of the page, so a page with no gifts
                        // leaves the previous totals on screen.
                        if(response.getGiftList().size()>0){
                            GetGift firstGift = response.getGiftList().get(0);
                            charmPoints = firstGift.getCountpoint();
                            cash = firstGift.getRcash();
                            charmText.setText(String.valueOf(charmPoints));
                            moneyText.setText(cash+"元");
                        }
                        // A refresh drops the old rows only here, after the new page has arrived,
                        // so the old rows stay visible while the request runs.
                        if(refreshing){
                            giftList.clear();
                        }
                        refreshing = false;
                        giftList.addAll(response.getGiftList());
                        adapter.notifyDataSetChanged();

                        // More data is assumed unless the last page added nothing or the whole
                        // list is shorter than 10, which equals pageSize. For example, a first
                        // page of 10 gives size 10 at offset 0, so more is on. Load more at offset
                        // 10 returning nothing leaves size 10 equal to the offset, so it turns
                        // off. A first page of 3 is under 10, so it is off.
                        if(pageOffset == giftList.size() && giftList.size()>0){
                            listView.setHaveMoreData(Boolean.FALSE);
                        }else if(giftList.size()<10){
                            listView.setHaveMoreData(Boolean.FALSE);
                        }else{
                            listView.setHaveMoreData(Boolean.TRUE);
                        }

                        // The empty view replaces the list only when no gifts are held at all.
                        if (giftList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }

                        refreshView.setRefreshing(false);
                        listView.onLoadComplete();
                    }else{
                        // The toast text is looked up by result code in
                        // AppConstants.MESSAGES_BY_CODE.
                        ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                        refreshing = false;
                        refreshView.setRefreshing(false);
                        listView.onLoadComplete();
                    }
                }
                break;
            case TYPE_SIGN:
                if(msg.obj==null){
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }else{
                    CommonResponse response = (CommonResponse) msg.obj;
                    if(response.getResult()==1){
                        showMessageDialog("签收成功");
                        // Marks the row signed and adds that gift's charm points and cash to the
                        // totals locally, without reloading the page.
                        GetGift getGift = giftList.get(selectedPosition);
                        getGift.setChecked(1);
                        charmPoints = charmPoints + giftList.get(selectedPosition).getCharmpoints();
                        cash = cash + giftList.get(selectedPosition).getCash();
                        charmText.setText(String.valueOf(charmPoints));
                        moneyText.setText(cash+"元");
                        adapter.notifyDataSetChanged();
                    }else{
                        ToastUtil.showToast(this, response.getMessage());
                    }
                }
                break;
            case MSG_NETWORK_ERROR:
                dismissProgressDialog();
                ToastUtil.showToast(this, "网络异常");
                // Only a failed load resets the refreshing flag and both indicators. A failed sign
                // leaves them as they are.
                if(msg.arg1==TYPE_LOAD){
                    refreshing = false;
                    refreshView.setRefreshing(false);
                    listView.onLoadComplete();
                }
                break;
        }
    }

    public void refreshGifts(){
        // Ignores a refresh while one is pending, so pulling twice sends one request.
        if(!refreshing){
            refreshing = true;
            pageOffset = 0;
            AppManager.startRequest(this, this, TYPE_LOAD,null,null);
        }
    }

    public void loadMoreGifts(){
        // Requests the page after the rows already held. This method does not set refreshing, so
        // the reply appends unless a refresh is pending.
        pageOffset = giftList.size();
        AppManager.startRequest(this, this, TYPE_LOAD, null, null);
    }

    private void showMessageDialog(String message){
        messageDialog = new MessageDialog(this);
        WindowManager.LayoutParams params =
                messageDialog.getWindow().getAttributes();
        // The dialog is 60% of the display width, for example 648 pixels on a 1080-pixel-wide
        // screen, and the cast truncates.
        params.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.6);
        messageDialog.getWindow().setAttributes(params);
        messageDialog.show();
        messageDialog.setMessage(message);
        // The positive button only dismisses the dialog.
        messageDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a started activity, including withdrawal, reloads the first page so the
        // rows and totals follow the server.
        refreshGifts();
    }
}
