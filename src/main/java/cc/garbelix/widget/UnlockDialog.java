package cc.garbelix.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cc.garbelix.R;

/**
 * Asks to spend keys on an unlock: shows the cost and the keys held, with cancel and unlock
 * buttons. Cancel closes it; the unlock listener dismisses it itself.
 */
public class UnlockDialog extends Dialog {
    private TextView costView;
    private TextView keysView;
    private View unlockButton;

    public UnlockDialog(Context context) {
        super(context, R.style.common_dialog_with_background);
        setContentView(R.layout.dialog_unlock);
        setCanceledOnTouchOutside(true);
        costView = (TextView) findViewById(R.id.tv_cost);
        keysView = (TextView) findViewById(R.id.tv_keys);
        unlockButton = findViewById(R.id.btn_unlock);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setCostText(String text) {
        costView.setText(text);
    }

    public void setKeysText(String text) {
        keysView.setText(text);
    }

    public void setUnlockListener(View.OnClickListener listener) {
        unlockButton.setOnClickListener(listener);
    }
}
