/*
 * Wraps a private SharedPreferences file named "shared_pre_data" in a singleton built on first
 * use. String keys are MD5-hashed through AppUtils before each read or write, while boolean keys
 * are stored exactly as given.
 */
package cc.garbelix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置工具类
 *
 */
public class PrefsHelper {
	final String PREF_NAME = "shared_pre_data";
	static PrefsHelper instance = null;

	private SharedPreferences prefs = null;

	private PrefsHelper(Context mContext) {
		prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Only the context passed on the first call is used; the ones passed later are ignored.
	 */
	public static PrefsHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PrefsHelper(context);
		}

		return instance;
	}

	public void putString(String key, String value) {
		key = AppUtils.getInstance().md5(key);
		// commit writes synchronously. Its result is dropped here, while putBoolean returns it.
		prefs.edit().putString(key, value).commit();
	}

	public String getString(String key) {
		
		key = AppUtils.getInstance().md5(key);
		// A missing key gives an empty string.
		return prefs.getString(key, "");
	}
	
	public String getStringOrDefault(String key,String defaultValue) {
		key = AppUtils.getInstance().md5(key);
		return prefs.getString(key, defaultValue);
	}

	public boolean putBoolean(String key, boolean value) {
		SharedPreferences.Editor toEdit = prefs.edit();
		toEdit.putBoolean(key, value);
		return toEdit.commit();
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

}
