package cc.garbelix.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cc.garbelix.R;

/**
 * Comment input docked at the bottom: a text field and a send button. Cancelling (back or a touch
 * outside) leaves the text readable through getContent, so callers keep it as a draft.
 */
public class CommentDialog extends Dialog {
    private EditText contentEdit;
    private View submitButton;

    public CommentDialog(Context context) {
        super(context, R.style.MyDialogStyleBottom);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        initView();
    }

    /**
     * Builds the views; it runs from the constructor, so a later call finds them built and does
     * nothing.
     */
    public void initView() {
        if (contentEdit != null) {
            return;
        }
        setContentView(R.layout.dialog_comment);
        contentEdit = (EditText) findViewById(R.id.et_comment);
        submitButton = findViewById(R.id.btn_submit);
    }

    /**
     * Focuses the field and asks for the soft keyboard when the window shows.
     */
    public void showKeyboard() {
        contentEdit.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void setContent(String content) {
        contentEdit.setText(content);
        if (content != null) {
            contentEdit.setSelection(contentEdit.getText().length());
        }
    }

    public String getContent() {
        return contentEdit.getText().toString();
    }

    public void setOnSubmitListener(View.OnClickListener listener) {
        submitButton.setOnClickListener(listener);
    }
}
