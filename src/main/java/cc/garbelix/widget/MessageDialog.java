/*
 * A centred modal dialog showing a message and one positive button from the dialog_message layout.
 * Each constructor applies the shared theme, then initView inflates the layout, keeps the message
 * and button views and installs the layout through the superclass. Callers then fill it with
 * setMessage, setPositiveText and setPositiveListener. setContentView(View) is overridden to do
 * nothing, so a view passed to it never replaces the inflated layout.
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

public class MessageDialog extends Dialog {
    private TextView messageView;
    private TextView positiveView;

    public MessageDialog(Context context) {
        super(context, R.style.common_dialog_with_background);
        initWindow();
        initView();
    }

    public MessageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.common_dialog_with_background);
        initWindow();
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        initView();
    }

    public MessageDialog(Context context, int themeResId) {
        super(context, R.style.common_dialog_with_background);
        initWindow();
        initView();
    }

    /**
     * Must finish before any setter is used, since setMessage and the positive setters use the two
     * views found here. It calls super.setContentView because this class's own override discards
     * its argument.
     */
    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.dialog_message, null);
        messageView = (TextView) view.findViewById(R.id.message);
        positiveView = (TextView) view.findViewById(R.id.positiveButton);
        super.setContentView(view);
    }

    /**
     * A view passed here is dropped, so the dialog keeps the layout built in initView.
     */
    @Override
    public void setContentView(View view) {
    }

    /**
     * Resolves the resource to a string and hands it to the CharSequence overload of setTitle.
     */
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
     * Closes the dialog on an outside touch, dims what is behind it at 0.8 and centres the window.
     * It runs in the constructor before initView.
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
