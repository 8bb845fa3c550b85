/*
 * Lets the user convert charm into a cash payout to a named account. Balances and saved payee
 * details come in as intent extras, and initData builds ten fixed amount options that a TimeDialog
 * popup lists; the confirmed choice sets the amount text and its charm cost. The exchange button
 * validates the input and shows a ConfirmDialog, whose positive button checks the amount against
 * the cash balance before starting request id 1. onResult calls ApiService.withdraw and hands the
 * reply to handleResponse through WithdrawalHandler. A successful reply sets result code 1 and
 * closes the screen.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.adapter.WithdrawalOptionAdapter;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.PopupWindowData;
import cc.garbelix.response.UserVipSpec;
import cc.garbelix.response.WithdrawResponse;
import cc.garbelix.widget.ConfirmDialog;
import cc.garbelix.widget.MessageDialog;
import cc.garbelix.widget.TimeDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 魅力兑换
 */
public class WithdrawalActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private TextView titleText;
    private Button backButton;
    private Button rightButton;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout moneyLayout;
    private TextView charmText;
    private TextView exchangeMoneyText;
    private TextView moneyText;
    private EditText accountInput;
    private EditText nameInput;
    private Button exchangeButton;

    private View popupView;
    private ListView popupListView;
    private WithdrawalOptionAdapter popupAdapter;
    /**
     * Only a scratch variable for the loop in initData; afterwards it refers to the last option
     * built.
     */
    private PopupWindowData currentItem;
    private TimeDialog moneyPopup;
    /**
     * Parallel lists: popupItems at index i holds the cash amount shown in the popup, and
     * popupValues at the same index holds the charm cost shown in the confirmation.
     */
    private List<PopupWindowData> popupItems;
    private List<String> popupValues;

    /**
     * Snapshots of the inputs taken when exchange is pressed; account and payeeName are also what
     * onResult sends.
     */
    private String exchangeAmount;
    private String account;
    private String payeeName;
    private UserVipSpec vipSpec;
    /**
     * Charm balance and cashable amount from the "charm" and "rcash" extras, both 0 if absent;
     * cash is the upper bound checked before a withdrawal request.
     */
    private int charm;
    private double cash;

    private   String userName;
    private   String userAccount;
    /**
     * Both are set only by the popup's positive button and stay null until then.
     */
    private String selectedValue ;
    private String selectedAmount;

    private ConfirmDialog confirmDialog;
    private MessageDialog messageDialog = null;



    private static final int MSG_WITHDRAW = 1;
    private static final int MSG_ERROR = 3;
    private WithdrawalActivity.WithdrawalHandler handler = new WithdrawalActivity.WithdrawalHandler(this);
    /**
     * Index of the highlighted popup row. It starts at 0, so confirming the popup without tapping
     * a row picks the first option, "10".
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        charm = getIntent().getIntExtra("charm", 0) ;
        cash = getIntent().getDoubleExtra("rcash", 0) ;
        userName = getIntent().getStringExtra("name") ;
        userAccount = getIntent().getStringExtra("account") ;
        // initData must run before initViews, because the adapter is built from popupItems.
        initData();
        initViews();
    }

    private void initViews() {
        titleText = (TextView)findViewById(R.id.tv_title);
        titleText.setText("魅力兑换");
        backButton = (Button)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.srl_content);
        refreshLayout.setOnRefreshListener(this);
        charmText = (TextView)findViewById(R.id.tv_charm);
        exchangeMoneyText = (TextView)findViewById(R.id.tv_exchange_money);
        moneyText = (TextView)findViewById(R.id.et_money);
        accountInput = (EditText)findViewById(R.id.et_alipay_account);
        nameInput = (EditText)findViewById(R.id.et_alipay_name);
        exchangeButton = (Button)findViewById(R.id.btn_exchange);
        exchangeButton.setOnClickListener(this);
        moneyLayout = (LinearLayout)findViewById(R.id.ll_money);
        moneyLayout.setOnClickListener(this);

        // Inflated once and reused by every popup opening, so the highlighted row carries over
        // between openings.
        popupView = LayoutInflater.from(this).inflate(R.layout.layout_withdrawal, null,false);
        popupListView = (ListView) popupView.findViewById(R.id.lv_list);
        popupAdapter = new WithdrawalOptionAdapter(this, popupItems);
        popupListView.setAdapter(popupAdapter);
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only highlights a row; the amount fields change only when the popup's
                // positive button is pressed.
                selectedIndex = position;
                popupAdapter.setSelectedPosition(position);
                popupAdapter.notifyDataSetChanged();

            }
        });

        charmText.setText("我的魅力："+String.valueOf(charm));
        // cash is printed as a double, so a balance of 25 shows as 25.0 followed by 元.
        exchangeMoneyText.setText("共可兑换："+String.valueOf(cash)+"元");
        accountInput.setText(userAccount);
        nameInput.setText(userName);


    }

    private void initData() {
        popupItems = new ArrayList<>();
        popupValues = new ArrayList<>();
        // Builds ten options. For i = 2 the amount is "30" and its charm value is "3000", so each
        // value is its amount with "00" appended: 100 charm per unit of cash.
        for (int i = 0;i<10;i++){
            currentItem = new PopupWindowData();
            currentItem.setDatas((i + 1)+"0");
            currentItem.setUnit("元");
            popupItems.add(currentItem);
            popupValues.add((i + 1)+"000");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_right:
               startActivity(new Intent(this, WithdrawalRecordActivity.class));
                break;
            case R.id.ll_money:

                // A new dialog is built on each tap, but it is given the same popupView and
                // adapter.
                moneyPopup = new TimeDialog(this);
                moneyPopup.setContentView(popupView);
                moneyPopup.show();
                moneyPopup.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the highlighted option into the visible amount and into
                        // selectedAmount and selectedValue, the fields that the exchange step and
                        // the balance check read.
                        moneyText.setText(popupItems.get(selectedIndex).getDatas()+"元");
                        selectedAmount = popupItems.get(selectedIndex).getDatas();
                        selectedValue = popupValues.get(selectedIndex);
                        moneyPopup.dismiss();
                    }
                });
                break;
            case R.id.btn_exchange:
                // The amount is read from the displayed text, so it carries the 元 suffix, e.g.
                // "30元". It serves only the emptiness check and the confirmation text; the request
                // uses selectedAmount.
                exchangeAmount = moneyText.getText().toString();
                account = accountInput.getText().toString();
                payeeName = nameInput.getText().toString();
                // The empty amount is checked first, then the account and name; each failure shows
                // a toast and returns without opening the dialog.
                if (TextUtils.isEmpty(exchangeAmount)){
                    ToastUtil.showToast(this, "兑换金额不能为空");
                    return;
                }
                if (TextUtils.isEmpty(account)||TextUtils.isEmpty(payeeName)){
                    ToastUtil.showToast(this, "支付宝账号和姓名不能为空");
                    return;
                }
                // The confirmation shows the charm cost, the amount and the payee; nothing is sent
                // until its positive button passes the balance check.
                showConfirmDialog("确定用"+selectedValue+"魅力兑换RMB"+exchangeAmount+",转入支付宝账号:"+account+"("+payeeName+")"+"若账号于姓名不匹配,将无法汇款.");


                break;
        }

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onResult(int requestId, Object result) {
        super.onResult(requestId, result);
        switch (requestId) {
            case 1:
                try {
                    // Calls ApiService.withdraw with the selected amount as an int plus the payee
                    // details, and posts the reply to the handler so handleResponse runs on the
                    // main thread. Any exception, including a failure to parse selectedAmount,
                    // becomes MSG_ERROR.
                    WithdrawResponse response = ApiService.withdraw(Integer.valueOf(selectedAmount),account,payeeName);
                    handler.sendMessage(Message.obtain(handler,
                            MSG_WITHDRAW, response));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_ERROR);
                }
                break;
        }
    }

    private void handleResponse(Message msg) {
        switch (msg.what) {
            case MSG_WITHDRAW:
                if (msg.obj != null) {
                    WithdrawResponse response = (WithdrawResponse) msg.obj;
                    // Result 1 means the request was accepted, and setResult(1) reports this to
                    // the caller before the screen closes. Other codes are mapped to text through
                    // MESSAGES_BY_CODE.
                    if (response.getResult() == 1) {
                        ToastUtil.showToast(this, "申请成功，等待审核");
                        setResult(1);
                        finish();
                    }else {
                        ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));

                    }
                } else {
                    // A null reply and an exception end the same way: any progress dialog is
                    // dismissed and a network error toast is shown.
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }
                break;
            case MSG_ERROR:
                dismissProgressDialog();
                ToastUtil.showToast(this, "网络异常");
                break;
        }
    }

    private void showConfirmDialog(String message){
        confirmDialog = new ConfirmDialog(this);
        // The width is set to 80% of the display before show, e.g. 864 px on a 1080 px wide
        // screen; showMessageDialog does the same at 70%, which is 756 px.
        WindowManager.LayoutParams p = confirmDialog.getWindow().getAttributes();
        Display d = getWindowManager().getDefaultDisplay();
        p.width = (int) (d.getWidth() * 0.8);
        confirmDialog.getWindow().setAttributes(p);
        confirmDialog.show();
        confirmDialog.setMessage(message);
        confirmDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the whole-number amount to the cash balance. With cash 25.0, choosing
                // "30" gives 30 > 25.0 and shows the warning instead of starting the request,
                // while "20" proceeds.
                if (Integer.valueOf(selectedAmount)>cash){
                    showMessageDialog("金额超出可提现金额，请重新选择");
                }else {
                    AppManager.startRequest(WithdrawalActivity.this, WithdrawalActivity.this, 1, "", null);
                }
                // Closes the confirmation on both branches.
                confirmDialog.dismiss();

            }
        });
        confirmDialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

    }
    private void showMessageDialog(String message) {
        messageDialog = new MessageDialog(this);
        WindowManager.LayoutParams p = messageDialog.getWindow().getAttributes();
        Display d = getWindowManager().getDefaultDisplay();
        p.width = (int) (d.getWidth() * 0.7);
        messageDialog.getWindow().setAttributes(p);
        messageDialog.show();
        messageDialog.setMessage(message);
        messageDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });
    }
    /**
     * Keeps only a weak reference to the activity, so a pending reply neither keeps a closed
     * screen in memory nor reaches it once it is collected.
     */
    private static class WithdrawalHandler extends Handler {
        private final WeakReference<WithdrawalActivity> activityRef;

        public WithdrawalHandler(WithdrawalActivity activity) {
            activityRef = new WeakReference<WithdrawalActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResponse(msg);
            }
        }
    }
}
