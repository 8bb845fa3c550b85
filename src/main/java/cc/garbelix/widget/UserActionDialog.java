package cc.garbelix.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cc.garbelix.R;

/**
 * Actions offered on another user's profile: chat, declare, send a gift (shown only where the
 * caller allows it) and open VIP. Each listener dismisses the dialog itself.
 */
public class UserActionDialog extends Dialog {
    private View chatButton;
    private View declareButton;
    private View giftButton;
    private View vipButton;

    public UserActionDialog(Context context) {
        super(context, R.style.common_dialog_with_background);
        setContentView(R.layout.dialog_user_action);
        setCanceledOnTouchOutside(true);
        chatButton = findViewById(R.id.btn_chat);
        declareButton = findViewById(R.id.btn_declare);
        giftButton = findViewById(R.id.btn_gift);
        vipButton = findViewById(R.id.btn_vip);
    }

    public void setChatListener(View.OnClickListener listener) {
        chatButton.setOnClickListener(listener);
    }

    public void setDeclareListener(View.OnClickListener listener) {
        declareButton.setOnClickListener(listener);
    }

    public void setGiftListener(View.OnClickListener listener) {
        giftButton.setOnClickListener(listener);
    }

    public void setVipListener(View.OnClickListener listener) {
        vipButton.setOnClickListener(listener);
    }

    public void setGiftVisibility(int visibility) {
        giftButton.setVisibility(visibility);
    }
}
