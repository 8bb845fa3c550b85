/*
 * A bottom-anchored dialog from the dialog_time layout, with a message, a positive button and a
 * negative button; callers can also insert their own content view. initView inflates the layout,
 * keeps its root in contentRoot and makes the negative button dismiss the dialog. setContentView
 * is overridden to add a caller's view inside the layout's ll_dialog container rather than replace
 * the whole content. The single-argument constructor also runs initWindow, which stretches the
 * window to full width along the bottom.
 */
package cc.garbelix.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garbelix.R;

public class TimeDialog extends Dialog {
    /**
     * Root of the inflated layout. setContentView looks up the ll_dialog container in it, so it
     * must be set before that override is called.
     */
    private View contentRoot;
    private TextView messageView;
    private TextView positiveView;
    private TextView negativeView;

    public TimeDialog(Context context) {
        super(context, R.style.MyDialogStyleBottom);
        initWindow();
        initView();
    }

    public TimeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.MyDialogStyleBottom);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        initView();
    }

    public TimeDialog(Context context, int themeResId) {
        super(context, R.style.MyDialogStyleBottom);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        contentRoot = layoutInflater.inflate(R.layout.dialog_time, null);
        messageView = (TextView) contentRoot.findViewById(R.id.message);
        positiveView = (TextView) contentRoot.findViewById(R.id.positiveButton);
        negativeView = (TextView) contentRoot.findViewById(R.id.negativeButton);
        // Goes to the superclass because the override below would try to nest contentRoot inside
        // its own container.
        super.setContentView(contentRoot);
        // Default negative action. setNegativeListener replaces it rather than adding to it.
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * First detaches the view from its current parent, since a view that already has a parent
     * cannot be added to another. That parent, if there is one, must be a LinearLayout or the cast
     * throws. The view is then appended to ll_dialog at full width and wrapped height, so each
     * call adds one more child.
     */
    @Override
    public void setContentView(View view) {
        ViewParent parent = view.getParent();
        LinearLayout profileLayout=(LinearLayout)parent;
        if (profileLayout != null) {
            profileLayout.removeView(view);
        }
        LinearLayout llDialog = (LinearLayout) contentRoot.findViewById(R.id.ll_dialog);
        llDialog.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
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

    public void setNegativeText(CharSequence positiveText) {
        negativeView.setText(positiveText);
    }

    public void setPositiveListener(View.OnClickListener positiveListener) {
        positiveView.setOnClickListener(positiveListener);
    }

    public void setNegativeListener(View.OnClickListener positiveListener) {
        negativeView.setOnClickListener(positiveListener);
    }

    /**
     * Forces the width to match the parent and sets bottom, horizontally centred gravity, so the
     * dialog spans the bottom of the screen. It also closes the dialog on an outside touch.
     */
    private void initWindow() {
        this.setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        this.getWindow().addFlags(2);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(params);
    }
}
