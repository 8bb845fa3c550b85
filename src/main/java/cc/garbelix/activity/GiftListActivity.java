/*
 * Shows a friend's name, age and avatar from intent extras, loads the gift catalogue split into
 * VIP and normal lists, and sends the chosen gift to that friend. A grid tap checks VIP status and
 * coin balance through getDbHelper and opens a confirm dialog. Depending on costMode, its positive
 * button either opens RechargeActivity or starts the send request. Requests run in onResult and
 * reach handleResponse through handler. A successful send writes the returned coin balance back
 * through userDao and closes the screen.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.adapter.GiftListAdapter;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.ExchangeResponse;
import cc.garbelix.response.Gift;
import cc.garbelix.response.GiftsResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widget.ConfirmDialog;
import cc.garbelix.widget.VipDialog;
import cc.garbelix.widgets.SegmentView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GiftListActivity extends BaseActivity {

    private static class GiftListHandler extends Handler {

        /**
         * Holds the activity weakly, so a reply that arrives after it is collected is dropped
         * instead of keeping it alive.
         */
        private final WeakReference<GiftListActivity> activityRef;

        public GiftListHandler(GiftListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GiftListActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleResponse(msg);
            }
        }
    }

    /**
     * Built while the activity is constructed, so replies are handled on the thread that
     * constructed it.
     */
    private GiftListHandler handler = new GiftListHandler(this);

    /**
     * TYPE_LOAD and TYPE_SEND are passed to AppManager.startRequest and reused as the what of the
     * reply. MSG_NETWORK_ERROR marks a thrown exception for either request.
     */
    private static final int TYPE_LOAD = 1;
    private static final int TYPE_SEND = 2;
    private static final int MSG_NETWORK_ERROR = 3;

    private Button backButton;
    private TextView rechargeText;

    private SimpleDraweeView avatarView;
    private TextView nameText;
    private TextView ageText;
    private TextView goldText;

    private GridView giftGrid;

    private GiftListAdapter giftAdapter;
    /**
     * The grid adapter is built on displayedGifts. It is refilled from vipGifts or normalGifts,
     * which hold the two halves of the catalogue.
     */
    private List<Gift> displayedGifts;
    private List<Gift> normalGifts;
    private List<Gift> vipGifts;
    private SegmentView tabView;
    private VipDialog vipDialog;

    private String friendAvatar;
    private String friendNickname;
    private String friendUid;
    /**
     * Read with getIntExtra and a default of 0, so a missing age shows as 0.
     */
    private Integer friendAge;
    private Integer friendGender;
    /**
     * Set on each grid tap just before the confirm dialog opens, and read when its positive button
     * is pressed.
     */
    private int costMode;//1,send gift;0,recharge

    private UserContract userInfo;
    /**
     * The gift tapped last. The send request takes its id.
     */
    private Gift selectedGift;
    private UserInfoDao userDao;

    /**
     * Replaced on each showConfirmDialog call. The send reply dismisses the dialog stored here.
     */
    private ConfirmDialog sendingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_list);
        userDao = UserInfoDao.getInstance(this);
        // Stored user, read again before writing back the coin balance returned by the
        // server.
        userInfo = getDbHelper();
		friendAvatar = getIntent().getStringExtra("avatar");
        friendNickname = getIntent().getStringExtra("nickname");
        friendAge = getIntent().getIntExtra("age",0);
        friendGender = getIntent().getIntExtra("gender",0);
        friendUid = getIntent().getStringExtra("uid");
		initViews();
        refreshUserInfo();
        // Records an analytics event through MobclickAgent each time this screen is created.
        MobclickAgent.onEvent(this, "gift_view");
	}
	
	private void initViews(){
        // Sent before the lists and adapter below exist. handleResponse needs them, and it only
        // runs once handler processes the queued message after this method returns.
        AppManager.startRequest(this, this, TYPE_LOAD,"",null);
        normalGifts = new ArrayList<>();
        vipGifts = new ArrayList<>();
        displayedGifts = new ArrayList<>();

        tabView = (SegmentView) findViewById(R.id.sv_tab);
        // Segment index 0 shows VIP gifts and index 1 shows normal gifts. Each click copies the
        // matching list into displayedGifts.
        tabView.addSegment("VIP专属", 0);
        tabView.addSegment("礼物", 1);
        tabView.setOnSegmentViewClickListener(new SegmentView.SegmentClickListener() {
            @Override
            public void onSegmentClick(View view, int index) {
                if(index==0){
                    displayedGifts.clear();
                    displayedGifts.addAll(vipGifts);
                    giftAdapter.notifyDataSetChanged();
                }else{
                    displayedGifts.clear();
                    displayedGifts.addAll(normalGifts);
                    giftAdapter.notifyDataSetChanged();
                }
            }
        });
		
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

        avatarView = (SimpleDraweeView) findViewById(R.id.iv_head);
        nameText = (TextView) findViewById(R.id.tv_name);
        ageText = (TextView) findViewById(R.id.tv_age);
        goldText = (TextView) findViewById(R.id.tv_gold);

        rechargeText = (TextView) findViewById(R.id.tv_recharge);
        rechargeText.setOnClickListener(this);

        giftGrid = (GridView) findViewById(R.id.gv_gift);
        // Tab switches and load replies change displayedGifts and then call notifyDataSetChanged
        // on this adapter.
        giftAdapter = new GiftListAdapter(this,displayedGifts);
        giftGrid.setAdapter(giftAdapter);

        // A fully transparent selector, so pressed grid cells show no highlight.
        giftGrid.setSelector(new ColorDrawable(0));

        giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedGift = displayedGifts.get(position);
                // A VIP gift needs a VIP user first. A non-VIP user gets the VIP dialog and no
                // confirm dialog.
                if(selectedGift.isVip()){
                    MobclickAgent.onEvent(GiftListActivity.this, "vip_gift");
                    if(getDbHelper().isVip()){
                        //check coins
                        if(getDbHelper().getCoins() < selectedGift.getCosts()){
                            // Reached only when coins are below the cost. With 50 coins, a 51-coin
                            // gift lands here, while a 50-coin gift goes to the send branch.
                            costMode = 0;
                            showConfirmDialog("您的金币不足，马上充值购买金币?", "购买金币");
                        }else{
                            costMode = 1;
                            showConfirmDialog("确定给"+friendNickname+"送礼物吗？", "确定");
                        }
                    }else{
                        showVipDialog();
                    }
                }else{
                    //check coins
                    if(getDbHelper().getCoins() < selectedGift.getCosts()){
                        costMode = 0;
                        showConfirmDialog("您的金币不足，无法购买，\n请先充值金币！", "购买金币");
                    }else{
                        costMode = 1;
                        showConfirmDialog("确定给"+friendNickname+"送礼物吗？", "确定");
                    }
                }
            }
        });
	}

    private void refreshUserInfo(){
        // An empty or missing avatar leaves the image view unchanged.
        if(!TextUtils.isEmpty(friendAvatar)){
            avatarView.setImageURI(Uri.parse(friendAvatar));
        }
        nameText.setText(friendNickname);
        ageText.setText(String.valueOf(friendAge));
        // onResume sets this text again each time the screen returns to the front.
        goldText.setText(String.valueOf(getDbHelper().getCoins()));
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
        case R.id.tv_recharge:
            Intent intent = new Intent(this, RechargeActivity.class);
            // The "mark" extra is true on both paths in this class that open RechargeActivity.
            intent.putExtra("mark",true);
            startActivity(intent);
            break;
		}
	}

    @Override
    public void onResult(int what, Object object) {
        super.onResult(what,object);
        switch (what){
            case TYPE_LOAD:
                try {
                    // A null reply is posted unchanged and reported as a network problem by
                    // handleResponse.
                    GiftsResponse response = ApiService.getGifts();
                    handler.sendMessage(handler.obtainMessage(TYPE_LOAD, response));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
                break;
            case TYPE_SEND:
                try {
                    // Uses the gift chosen at the last tap and the uid from the intent extras.
                    ExchangeResponse response = ApiService.exchange(selectedGift.getId(),2,1,friendUid,1);
                    handler.sendMessage(handler.obtainMessage(TYPE_SEND, response));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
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
                    GiftsResponse response = (GiftsResponse) msg.obj;
                    if(response.getResult()==1){
                        // Each gift goes to vipGifts or normalGifts by its isVip flag. The lists
                        // are appended to, not cleared first.
                        for(int i=0;i<response.getGifts().size();i++){
                            if(response.getGifts().get(i).isVip()){
                                vipGifts.add(response.getGifts().get(i));
                            }else{
                                normalGifts.add(response.getGifts().get(i));
                            }
                        }
                        // The VIP list is shown first, the same content as segment 0.
                        displayedGifts.addAll(vipGifts);
                        giftAdapter.notifyDataSetChanged();
                    }else{
                        ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                }
                break;
            case TYPE_SEND:
                if(msg.obj==null){
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }else{
                    ExchangeResponse response = (ExchangeResponse) msg.obj;
                    // The confirm dialog stays open while the send runs and is closed here once a
                    // non-null reply arrives, whatever its result.
                    sendingDialog.dismiss();
                    if(response.getResult()==1){
                        MobclickAgent.onEvent(this, "gift_sent");
                        ToastUtil.showToast(this,"赠送成功");
                        // Writes the server's new balance into the stored user before finishing,
                        // so later reads through getDbHelper see it.
                        userInfo = getDbHelper();
                        userInfo.setCoins(response.getCoins());
                        userDao.update(userInfo,userInfo.getUserId());
                        goldText.setText(String.valueOf(response.getCoins()));
                        finish();
                    }else{
                        ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                }
                break;
            case MSG_NETWORK_ERROR:
                // Covers a failed load and a failed send alike. After a failed send, the confirm
                // dialog is not dismissed here.
                dismissProgressDialog();
                ToastUtil.showToast(this, "网络异常");
                break;
        }
    }
    private void showConfirmDialog(String message,String positive){
        sendingDialog = new ConfirmDialog(this);
        WindowManager.LayoutParams params =
                sendingDialog.getWindow().getAttributes();
        // The dialog is 80% of the display width, for example 864 pixels on a 1080-pixel-wide
        // screen.
        params.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        sendingDialog.getWindow().setAttributes(params);
        sendingDialog.show();
        sendingDialog.setMessage(message);
        sendingDialog.setPositiveText(positive);
        sendingDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // costMode 0 opens recharge and closes the dialog. costMode 1 starts the send and
                // leaves the dialog for handleResponse to close.
                if(costMode==0){
                    Intent intent = new Intent(GiftListActivity.this, RechargeActivity.class);
                    intent.putExtra("mark",true);
                    startActivity(intent);
                    sendingDialog.dismiss();
                }else{
                    AppManager.startRequest(GiftListActivity.this, GiftListActivity.this, TYPE_SEND,"",null);
                }

            }
        });
    }

    private void showVipDialog(){
        vipDialog = new VipDialog(this);
        Window dialogWindow = vipDialog.getWindow();
        WindowManager.LayoutParams params =
                dialogWindow.getAttributes();
        params.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        vipDialog.getWindow().setAttributes(params);
        // Besides the 80% width, the VIP dialog opens with the AnimTop2 window animation.
        dialogWindow.setWindowAnimations(R.style.AnimTop2);
        vipDialog.show();
        vipDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button opens UserVipSpecActivity and then closes the dialog.
                Intent intent = new Intent(GiftListActivity.this,UserVipSpecActivity.class);
                startActivity(intent);
                vipDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the stored coin count each time the screen comes back to the front.
        goldText.setText(String.valueOf(getDbHelper().getCoins()));
    }
}
