package cc.garbelix.util;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * 倒计时任务: run() is called once a second by CountdownManager on a pool thread; the listener hears
 * each tick and the finish on the main thread.
 */
public class CountdownTask extends TimerTask {

	public interface CountdownListener {
		void onTick(long remaining);

		void onFinish();
	}

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final String key;

	private int remaining;

	private volatile CountdownListener listener;

	public CountdownTask(int seconds, String key) {
		this.remaining = seconds;
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setListener(CountdownListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		final int left;
		synchronized (this) {
			left = remaining--;
		}
		if (left <= 0) {
			CountdownManager.getInstance().cancelCountdown(key);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				CountdownListener l = listener;
				if (l == null) {
					return;
				}
				if (left <= 0) {
					l.onFinish();
				} else {
					l.onTick(left);
				}
			}
		});
	}
}
