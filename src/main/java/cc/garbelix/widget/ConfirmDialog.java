package cc.garbelix.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cc.garbelix.R;

/**
 * Centred message with a cancel and an OK button. The views exist from construction, so text and
 * listeners may be set before or after show(). Cancel closes the dialog unless
 * setNegativeListener replaces that; the OK listener runs alone and the caller dismisses.
 */
public class ConfirmDialog extends Dialog {
    private TextView messageView;
    private TextView positiveView;
    private TextView negativeView;

    public ConfirmDialog(Context context) {
        super(context, R.style.common_dialog_with_background);
        setContentView(R.layout.dialog_confirm);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        messageView = (TextView) findViewById(R.id.tv_message);
        positiveView = (TextView) findViewById(R.id.btn_positive);
        negativeView = (TextView) findViewById(R.id.btn_negative);
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveText(String text) {
        positiveView.setText(text);
    }

    public void setNegativeText(String text) {
        negativeView.setText(text);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveView.setOnClickListener(listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeView.setOnClickListener(listener);
    }
}
