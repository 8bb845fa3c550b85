/*
 * Collects a phone number and, once it passes a format check, opens ResetPwdActivity with that
 * number. initViews wires the back and next buttons to this activity's onClick, which either
 * finishes the screen or validates the input and starts the next screen.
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
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widgets.ClearEditText;

public class ForgetPwdActivity extends BaseActivity {

    private Button backButton;
    private TextView titleView;
    private Button nextButton;
    private ClearEditText phoneInput;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initViews();
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.bind_phone_title);
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        phoneInput = (ClearEditText) findViewById(R.id.et_phone);
    }
    @Override
    public void onClick(View view) {
       // Read before the switch, so it also runs for the back button, though only the next branch
       // uses the value.
       String phone = phoneInput.getText().toString();
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_next:
                // Empty input is rejected before the format check. Either failure shows the
                // invalid-number toast and returns without navigating.
                if (TextUtils.isEmpty(phone) || !AppUtils.getInstance().isMobilePhone(phone) ) {
                    ToastUtil.showToast(this, getString(R.string.invalid_mobile_number));
                    return;
                }
                Intent forgetIntent = new Intent(this, ResetPwdActivity.class);
                // The number is passed under the key "phone". This activity is not finished, so it
                // stays on the back stack under the next screen.
                forgetIntent.putExtra("phone",phone);
                startActivity(forgetIntent);
                break;

        }
    }
}
