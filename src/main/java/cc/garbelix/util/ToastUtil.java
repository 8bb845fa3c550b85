/*
 * Shows short, centered toasts with a custom layout, reusing one Toast and one TextView kept in
 * static fields. The first call inflates the view with the given context; later calls only change
 * the text before showing.
 */
package cc.garbelix.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cc.garbelix.R;

/**
 * Toast工具类
 *
 */
public class ToastUtil {
	
	/**
	 * Toast实例
	 */
	private static Toast toast = null;
	
	private static TextView messageView;
	
	public static void showToast(Context context,String content){
		// Null, empty or whitespace-only text shows nothing.
		if(content == null || "".equals(content.trim()))
			return;
		
		if(toast == null){
			View view = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
			toast = new Toast(context);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(view);
			
			messageView = (TextView)view.findViewById(R.id.tv_toast);
			messageView.setText(content);
		}else{
			messageView.setText(content);
		}
		
		toast.show();
	}
}
