/*
 * Reports scroll position to a listener during touch and keeps polling after release until the
 * scroll rests. Each touch event reports getScrollY; lifting the finger starts a 20 ms loop on
 * scrollHandler that reports each position, signals a stop once two polls in a row see the same
 * value, and checks for the bottom on every poll.
 */
package cc.garbelix.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 带有滚动监听器和滚动停止监听器的 {@link ScrollView}。
 */
public class ObservableScrollView2 extends ScrollView {
	public interface OnScrollListener {
		/**
		 * 
		 * @param scrollY scroll y coordinate
		 */
		void onScrollChanged(int scrollY);
		
		void onScrollStopped();
		
		void onBottomReached();
	}
	
	private OnScrollListener listener;
	private int lastScrollY;
	
	public ObservableScrollView2(Context context) {
		this(context, null);
	}
	
	public ObservableScrollView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ObservableScrollView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(listener != null){
			lastScrollY = getScrollY();
			listener.onScrollChanged(lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
			break;
		}
		
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Built with the looper of the constructing thread.
	 */
	private Handler scrollHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			int currY = getScrollY();
			if(lastScrollY != currY) {
				lastScrollY = currY;
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
			} else {
				Log.d("csv", "scrollY: " + currY);
				if(listener != null) {
					listener.onScrollStopped();
				}
			}
			if(listener != null) {
				listener.onScrollChanged(currY);
				Log.d("csv", "scrollY: " + currY);
				
				// Bottom when the visible window's end reaches the content range: range 2000,
				// height 800 and scrollY 1200 give 2000 >= 2000.
				if(getScrollY() + getHeight() >= computeVerticalScrollRange()) {
					listener.onBottomReached();
				}
			}
		}
	};
}
