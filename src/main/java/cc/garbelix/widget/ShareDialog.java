/*
 * A bottom-anchored share sheet built from the dialog_share layout, with a message, a positive
 * button and six tappable rows for share targets and copying a link. initView inflates the layout,
 * makes the positive button dismiss the dialog by default, and keeps each row so that the matching
 * set...Listener method can attach a caller's click handler. The single-argument constructor also
 * runs initWindow, which pins the window to the bottom centre and dims what is behind it.
 * setContentView(View) is overridden to ignore its argument, so the inflated layout cannot be
 * swapped out.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garbelix.R;

public class ShareDialog extends Dialog {
    private TextView messageView;
    private TextView positiveView;
    private LinearLayout pyqLayout;
    private LinearLayout wxLayout;
    private LinearLayout qzoneLayout;
    private LinearLayout qqLayout;
    private LinearLayout wbLayout;
    private LinearLayout copyLinkLayout;

    public ShareDialog(Context context) {
        super(context, R.style.MyDialogStyleBottom);
        initWindow();
        initView();
    }

    public ShareDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.MyDialogStyleBottom);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        initView();
    }

    public ShareDialog(Context context, int themeResId) {
        super(context, R.style.MyDialogStyleBottom);
        initView();
    }

    /**
     * A later setPositiveListener call replaces this default dismiss listener rather than chaining
     * onto it. A caller that sets its own listener must dismiss the dialog itself if it wants the
     * dialog to close.
     */
    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.dialog_share, null);
        messageView = (TextView) view.findViewById(R.id.message);
        positiveView = (TextView) view.findViewById(R.id.positiveButton);
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        pyqLayout = (LinearLayout) view.findViewById(R.id.layout_pyq);
        wxLayout = (LinearLayout) view.findViewById(R.id.layout_wx);
        qzoneLayout = (LinearLayout) view.findViewById(R.id.layout_qzone);
        qqLayout = (LinearLayout) view.findViewById(R.id.layout_qq);
        wbLayout = (LinearLayout) view.findViewById(R.id.layout_wb);
        copyLinkLayout = (LinearLayout) view.findViewById(R.id.layout_copylink);
        // The superclass method is used because this class's setContentView override discards its
        // argument.
        super.setContentView(view);
    }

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
     * Each row holds one listener, so calling this again replaces the earlier handler. The same
     * holds for the other five row setters below.
     */
    public void setPyqListener(View.OnClickListener positiveListener) {
        pyqLayout.setOnClickListener(positiveListener);
    }

    public void setWxListener(View.OnClickListener positiveListener) {
        wxLayout.setOnClickListener(positiveListener);
    }

    public void setQzoneListener(View.OnClickListener positiveListener) {
        qzoneLayout.setOnClickListener(positiveListener);
    }

    public void setQqListener(View.OnClickListener positiveListener) {
        qqLayout.setOnClickListener(positiveListener);
    }


    public void setWbListener(View.OnClickListener positiveListener) {
        wbLayout.setOnClickListener(positiveListener);
    }


    public void setCopyLinkListener(View.OnClickListener positiveListener) {
        copyLinkLayout.setOnClickListener(positiveListener);
    }

    /**
     * Bottom plus horizontal-centre gravity places the sheet along the bottom edge, and the window
     * behind it is dimmed at 0.8. This must run before initView, as the single-argument
     * constructor does.
     */
    private void initWindow() {
        this.setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        this.getWindow().addFlags(2);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.8F;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(params);
    }
}
