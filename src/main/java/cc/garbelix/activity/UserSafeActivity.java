/*
 * Shows the bound phone number and links to the change-password and phone screens. The number
 * comes from getDbHelper().getPro() and is kept in phoneNumber, which onClick uses to choose
 * between binding a phone and showing the bound one. With no number the text reads 未绑定 in the
 * header color; onResume reads the value again, so changes saved while another screen was open
 * appear on return.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;

/**
 * 用户的手机号和密码
 */
public class UserSafeActivity extends BaseActivity {
    private RelativeLayout phoneLayout, pwdLayout;
    private TextView phoneText, titleView;
    /**
     * The layout's own text colors, captured in initViews before any override, so onResume can
     * restore them after the unbound color was applied.
     */
    private ColorStateList phoneTextColors;
    private Button backButton;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_safe);
        initViews();
        refreshPhoneText();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.user_safe_title);
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        phoneLayout = (RelativeLayout) findViewById(R.id.rlayout_phone);
        phoneLayout.setOnClickListener(this);
        pwdLayout = (RelativeLayout) findViewById(R.id.rlayout_pwd);
        pwdLayout.setOnClickListener(this);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        phoneTextColors = phoneText.getTextColors();
    }

    /**
     * Unlike onResume this does not restore the default color; it runs in onCreate, while the view
     * still has its layout color.
     */
    private void refreshPhoneText() {
        phoneNumber = getDbHelper().getPro();
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneText.setText(phoneNumber);
        } else {
            phoneText.setText("未绑定");
            phoneText.setTextColor(getResources().getColor(R.color.header));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rlayout_pwd:
                startActivity(new Intent(this, ModifyPwdActivity.class));
                break;
            case R.id.rlayout_phone:
                // Uses the value read by the last onCreate or onResume, not a fresh database read.
                if (TextUtils.isEmpty(phoneNumber)) {//判断手机号是否绑定
                    startActivity(new Intent(this, BindPhoneActivity.class));
                } else {
                    startActivity(new Intent(this, ShowPhoneActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        phoneNumber = getDbHelper().getPro();
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneText.setText(phoneNumber);
            phoneText.setTextColor(phoneTextColors);
        } else {
            phoneText.setText("未绑定");
            phoneText.setTextColor(getResources().getColor(R.color.header));
        }
    }
}
