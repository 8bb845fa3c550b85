/*
 * Application subclass that runs app-wide setup once per process, keeps a static handle to itself,
 * tracks opened activities through weak references and holds the chat contact map. The no-argument
 * logout signs out of chat, clears the session keys that HttpClientHelper sends as headers, and
 * finishes every registered activity that is still alive.
 */
package cc.garbelix;

import android.app.Activity;
import android.app.Application;

import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.PrefsHelper;
import cc.garbelix.util.StringRes;

import com.easemob.EMCallBack;
import com.easemob.applib.domain.User;
import com.easemob.chat.EMChatManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用程序: start-up that no screen does, the open activities, the chat contacts and the session.
 */
public class AppContext extends Application {

	/**
	 * Null until onCreate runs; getInstance returns whatever is set here.
	 */
	private static AppContext instance;

	/**
	 * Weak references let finished activities be collected; entries are removed only by
	 * finishAllActivities.
	 */
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	private WeakReference<Activity> currentActivity;

	private Map<String, User> contacts = new HashMap<String, User>();

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppUtils.getInstance().init(this);
		AppManager.getInstance().setContext(this);
		StringRes.loadStrings(this);
	}

	public void registerActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = new WeakReference<Activity>(activity);
	}

	public void finishAllActivities() {
		for (WeakReference<Activity> ref : activities) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop, so activities registered later start a fresh list.
		activities.clear();
	}

	public void setContacts(Map<String, User> contacts) {
		this.contacts = contacts;
	}

	/** 退出聊天: signs out of chat and forgets its contacts. */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
		contacts = new HashMap<String, User>();
	}

	/** Drops the local session (chat, uid and tokens) and closes the open screens. */
	public void logout() {
		// Passes a null callback, so nothing is told when the chat sign-out ends; the stored
		// values below are cleared right away.
		logout(null);
		PrefsHelper prefs = PrefsHelper.getInstance(this);
		prefs.putString("uid", null);
		prefs.putString("key_cy_token", null);
		prefs.putString("key_tp_token", null);
		finishAllActivities();
	}
}
