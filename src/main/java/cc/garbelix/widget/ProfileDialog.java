/*
 * A centred profile dialog built from the dialog_usercp layout, with a background image, a close
 * icon and a positive button. initView inflates the layout, wires the close icon to dismiss the
 * dialog and installs the layout through the superclass. After that, setBackgroundRes,
 * setPositiveText and setPositiveListener configure it. Only the single-argument constructor also
 * runs initWindow for the outside-touch, dim and centre settings. The setContentView(View)
 * override discards its argument, so the inflated layout stays in place.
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
import android.widget.ImageView;
import android.widget.TextView;

import cc.garbelix.R;

public class ProfileDialog extends Dialog {
    private ImageView backgroundView;
    private ImageView closeView;
    private TextView positiveView;


    public ProfileDialog(Context context) {
        super(context, R.style.common_dialog_with_background);
        initWindow();
        initView();
    }

    public ProfileDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.common_dialog_with_background);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        initView();
    }

    public ProfileDialog(Context context, int themeResId) {
        super(context, R.style.common_dialog_with_background);
        initView();
    }

    /**
     * The close listener is set here rather than by callers, so tapping the close icon dismisses
     * the dialog with no further setup. The three fields must be filled before any public setter
     * is used.
     */
    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.dialog_usercp, null);
        closeView=(ImageView)view.findViewById(R.id.iv_shut) ;
        backgroundView=(ImageView)view.findViewById(R.id.iv_bg) ;
        positiveView = (TextView) view.findViewById(R.id.positiveButton);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view) {
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setPositiveText(CharSequence positiveText) {
        positiveView.setText(positiveText);
    }

    public void setPositiveListener(View.OnClickListener positiveListener) {
        positiveView.setOnClickListener(positiveListener);
    }

    /**
     * Sets the drawable as the image view's background, not its image source, so any source image
     * the view shows draws over it.
     */
    public void setBackgroundRes(int backgroundResId) {
        backgroundView.setBackgroundResource(backgroundResId);
    }


    /**
     * Closes the dialog on an outside touch, dims what is behind it at 0.8 and centres the window.
     * It must run before initView, as the single-argument constructor does.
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
