/*
 * Shows the phone number currently bound to the account and opens BindPhoneActivity to bind or
 * change it. The number is read from getDbHelper().getPro() both when the views are built and on
 * each resume, so a change made in BindPhoneActivity appears on return.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;

public class ShowPhoneActivity extends BaseActivity {
    private TextView titleView;
    private Button backButton;
    private TextView showPhoneButton;
    private TextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_phone);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.bind_phone_title);

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        showPhoneButton = (TextView) findViewById(R.id.btn_show_phone);
        showPhoneButton.setOnClickListener(this);

        phoneText = (TextView) findViewById(R.id.tv_phone);
        // An empty or null value leaves the layout's default text in place.
        String value = getDbHelper().getPro();
        if (!TextUtils.isEmpty(value)) {
            phoneText.setText("当前绑定的手机号：" + value);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_show_phone:
                Intent intent = new Intent(ShowPhoneActivity.this, BindPhoneActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on resume to pick up a number bound in BindPhoneActivity; an empty value keeps
        // whatever text was shown before.
        String value = getDbHelper().getPro();
        if (!TextUtils.isEmpty(value)) {
            phoneText.setText("当前绑定的手机号：" + value);
        }
    }
}
