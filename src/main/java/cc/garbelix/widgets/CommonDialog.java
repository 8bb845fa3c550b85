/*
 * Builds a dialog from a fixed layout with a title, a message or custom view, and confirm and
 * cancel buttons. Builder only stores settings until create, which inflates the layout, fills each
 * part and returns a dialog using a bundled theme; every create call makes a new dialog and view
 * tree.
 */
package cc.garbelix.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 支持下述特点的对话框：
 * <ul>
 * <li>1. 可以设定标题，默认没有</li>
 * <li>2. 可以设定确定和取消按钮文字，默认为空</li>
 * <li>3. 如果没有设定取消按钮文字，取消按钮就不显示</li>
 * <li>4. 可以设定内容，内容可以是文字或者自定义视图</li>
 * </ul>
 * 当添加 ListView 或 ScrollView 等视图作为自定义视图时，
 * 为防止出现显示不全的情况，请将 {@code android:layout_height} 设为一个固定的值，
 * 比如 300dp。
 */
public class CommonDialog extends Dialog {
	
	public CommonDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public CommonDialog(Context context) {
		super(context);
	}
	
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;
		private boolean cancelable = false;
		/**
		 * These view references are overwritten by each create call and point into the latest
		 * dialog's layout.
		 */
		private TextView titleView;
		private Button positiveButton;
		private Button negativeButton;
		private TextView messageView;
		private LinearLayout middleLayout;
		private View customView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The resource's text is read as a plain String, with any styling markup dropped.
		 */
		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		/**
		 * Reads the string resource at call time; whichever title setter runs last wins.
		 */
		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setCustomView(View msgView) {
			this.customView = msgView;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}
		
		/**
		 * 该方法为创建 CommonDialog 而配置了一个主题。如果项目中对话框已经有自定义主题，请自行修改该方法。
		 */
		@SuppressLint("InflateParams")
		public CommonDialog create() {
			// The listeners below capture this final reference to pass it to the callbacks and
			// dismiss it.
			final CommonDialog dialog = new CommonDialog(context, R.style.common_dialog_with_background);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
			dialog.addContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			titleView = (TextView) layout.findViewById(R.id.tv_title);
			// A null title leaves the text view empty rather than hiding it.
			titleView.setText(title);
			// set the confirm button
			positiveButton = (Button) layout.findViewById(R.id.btn_confirm);
			negativeButton = (Button) layout.findViewById(R.id.btn_cancel);
			// With no positive text the button keeps the layout's text; with text but no listener
			// no click handler is attached here, so that click does not dismiss the dialog.
			if (positiveText != null) {
				positiveButton.setText(positiveText);
				if (positiveListener != null) {
					positiveButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The callback runs before dismiss, so it sees the dialog still
							// showing.
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							dialog.dismiss();
						}
					});
				}
			}
			// set the cancel button
			if (negativeText != null) {
				negativeButton.setText(negativeText);
				if (negativeListener != null) {
					negativeButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							dialog.dismiss();
						}
					});
				}
			} else {
				// Without negative text the cancel button takes no space, leaving only the confirm
				// button.
				negativeButton.setVisibility(View.GONE);
			}
			// 替换中间的内容，如果有 message 就替换为 message，否则替换为 customView
			if (message != null) {
				messageView = (TextView) layout.findViewById(R.id.tv_message);
				// ScrollingMovementMethod lets a long message scroll inside the TextView.
				messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
				messageView.setText(message);
			} else if (customView != null) {
				// set the dialog content
				((LinearLayout) layout.findViewById(R.id.layout_middle)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.layout_middle)).addView(customView,
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
