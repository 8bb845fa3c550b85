package cc.garbelix.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cc.garbelix.R;

/**
 * "VIP only" prompt with a cancel button and an open-VIP button. Cancel closes it; the caller's
 * listener handles the VIP button and dismisses.
 */
public class VipDialog extends Dialog {
    private View vipButton;

    public VipDialog(Context context) {
        super(context, R.style.common_dialog_with_background);
        setContentView(R.layout.dialog_vip);
        setCanceledOnTouchOutside(true);
        vipButton = findViewById(R.id.btn_vip);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setConfirmListener(View.OnClickListener listener) {
        vipButton.setOnClickListener(listener);
    }
}
