package cc.garbelix.widget;

import android.app.Dialog;
import android.content.Context;

import cc.garbelix.R;

/**
 * Small centred spinner with a "loading" label. Back cancels it, so callers hang their
 * OnCancelListener on it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.common_dialog_with_background);
        setContentView(R.layout.dialog_loading);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }
}
