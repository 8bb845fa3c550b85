/*
 * A centred dialog with a message and one positive button from the dialog_sign layout. initView
 * inflates the layout and keeps the two views for setMessage, setPositiveText and
 * setPositiveListener. The empty setContentView(View) override keeps that layout in place. Only
 * the single-argument constructor also applies initWindow's outside-touch, dim and centre
 * settings.
 */
package cc.garbelix.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cc.garbelix.R;

public class SignDialog extends Dialog {
    private TextView messageView;
    private TextView positiveView;

    public SignDialog(Context context) {
        super(context, R.style.common_dialog_with_background);
        initWindow();
        initView();
    }

    public SignDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.common_dialog_with_background);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        initView();
    }

    public SignDialog(Context context, int themeResId) {
        super(context, R.style.common_dialog_with_background);
        initView();
    }

    /**
     * Must finish before any setter runs, since the setters use the views found here. The
     * superclass setContentView is called because this class's override ignores its argument.
     */
    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.dialog_sign, null);
        messageView = (TextView) view.findViewById(R.id.message);
        positiveView = (TextView) view.findViewById(R.id.positiveButton);
        super.setContentView(view);
    }

    /**
     * A view passed here is dropped, so the layout from initView stays as the content.
     */
    @Override
    public void setContentView(View view) {
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setPositiveText(CharSequence positiveText) {
        positiveView.setText(positiveText);
    }

    public void setPositiveListener(View.OnClickListener positiveListener) {
        positiveView.setOnClickListener(positiveListener);
    }

    /**
     * Runs in the constructor before initView. It closes the dialog on an outside touch, dims what
     * is behind it at 0.8 and centres the window.
     */
    private void initWindow() {
        this.setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        this.getWindow().addFlags(2);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.8F;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
}
