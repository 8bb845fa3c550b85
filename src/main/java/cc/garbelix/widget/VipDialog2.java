/*
 * Builds the dialog from the dialog_vip2 layout and keeps references to the banner and both
 * buttons, so callers wire behaviour through the setters after construction; the buttons do
 * nothing until a listener is set, and this class never dismisses the dialog from a button.
 */
package cc.garbelix.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cc.garbelix.R;

/**
 * Shown when keys run out: an optional banner image, then an open-VIP and a buy-keys button.
 * Touching outside closes it.
 */
public class VipDialog2 extends Dialog {
    private ImageView bannerView;
    private View vipButton;
    private View buyKeyButton;

    public VipDialog2(Context context) {
        super(context, R.style.common_dialog_with_background);
        setContentView(R.layout.dialog_vip2);
        setCanceledOnTouchOutside(true);
        bannerView = (ImageView) findViewById(R.id.iv_banner);
        vipButton = findViewById(R.id.btn_vip);
        buyKeyButton = findViewById(R.id.btn_buy_key);
    }

    public void setBanner(int resId) {
        bannerView.setImageResource(resId);
        // The banner is made visible only here, so without setBanner it keeps the visibility the
        // layout gives it.
        bannerView.setVisibility(View.VISIBLE);
    }

    public void setVipListener(View.OnClickListener listener) {
        vipButton.setOnClickListener(listener);
    }

    public void setBuyKeyListener(View.OnClickListener listener) {
        buyKeyButton.setOnClickListener(listener);
    }
}
