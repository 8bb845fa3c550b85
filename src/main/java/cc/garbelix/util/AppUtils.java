/*
 * Keeps the application context in a process-wide singleton and offers string, input, device and
 * unit helpers built on it. performLogin drives the shared login flow: it saves a RegResponse into
 * the local user table, writes uid and tokens to PrefsHelper, logs into chat, then on the UI
 * thread either opens MainActivity or logs out and shows a toast. init must run before getContext,
 * getVersionName or getAndroidId, since these use the stored context.
 */
package cc.garbelix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.response.RegResponse;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * 工具类: the application context, input rules, md5, and the login steps every login screen shares.
 */
public class AppUtils {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static final AppUtils instance = new AppUtils();

	/**
	 * Holds the application context rather than an activity, so keeping it in this static
	 * singleton does not keep a screen alive.
	 */
	private Context context;

	public static AppUtils getInstance() {
		return instance;
	}

	/** Called once by AppContext.onCreate. */
	public void init(Context context) {
		// Taking getApplicationContext means that passing an Activity here still stores only the
		// long-lived application context.
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	public String md5(String text) {
		try {
			// MD5 yields 16 bytes; fixing UTF-8 makes the same text hash the same way on every
			// device. A null text throws here and ends up in the catch below.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so negative bytes still print as
				// two hex digits; e.g. byte -1 becomes 255 and prints ff, for 32 lowercase
				// characters in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Wraps every failure, including a NullPointerException from a null text, in an
			// unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/** 大陆手机号 */
	public boolean isMobilePhone(String phone) {
		// matches must cover the whole string: 11 digits, starting with 1 and then a digit from 3
		// to 9, so a number starting 12 or one with a twelfth digit fails; null gives false.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** 6-16位字母或数字 */
	public boolean isValidPassword(String password) {
		// The whole string must match, so abc123 passes, abc12 (5 characters) fails, and any
		// punctuation or non-ASCII letter fails; null gives false.
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}

	public String getVersionName() {
		try {
			// Reads versionName from this app's own package; any lookup failure gives an empty
			// string instead of an exception.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public boolean isEnglish() {
		// Compares only the language part of the default locale, so en_US and en_GB both count as
		// English.
		return Locale.getDefault().getLanguage().equals("en");
	}

	public String getAndroidId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public int dp2px(Context context, float dp) {
		// Uses the passed context, not the stored one. Adding 0.5 before the int cast rounds to
		// the nearest pixel instead of truncating; e.g. 3 dp at density 1.5 is 4.5, plus 0.5 is
		// 5.0, giving 5 where truncation alone would give 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The file path behind a content:// or file:// Uri. */
	public static String getPathFromUri(Context context, Uri uri) {
		// A null Uri gives null rather than throwing.
		if (uri == null) {
			return null;
		}
		if ("content".equals(uri.getScheme())) {
			// Queries only the MediaStore DATA column, whose value is the file path of a media
			// item.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				try {
					// Takes the first row only; an empty cursor falls through to uri.getPath().
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					// The finally block closes the cursor on both the return path and any
					// exception path.
					cursor.close();
				}
			}
		}
		// Reached for non-content schemes, a null cursor or no row; for a content Uri this is the
		// Uri's own path part, not a file path.
		return uri.getPath();
	}

	/** mm:ss */
	public static String formatDuration(int seconds) {
		// Integer division splits minutes from seconds: 125 gives 02:05. Minutes are not capped at
		// 59, so 3725 gives 62:05. Locale.US keeps ASCII digits on any device locale.
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 登录成功后: stores the user and the session, signs into chat, then opens MainActivity
	 * (with the push target, if any, and the count of unsigned gifts) and finishes the calling screen.
	 */
	public static void performLogin(final Activity activity, RegResponse response, final Integer intentId,
			final String intentName, long startLoginTime) {
		// Copied into a final local so the UI-thread Runnable can still read it after this method
		// has returned.
		final int unsignedGifts = response.getUnSingedGiftCount();
		UserInfoDao userDao = UserInfoDao.getInstance(activity);
		// The result is used without a null check, so query must return an object; a null userId
		// on it is what marks an unknown user and picks insert over update.
		UserContract user = userDao.query(response.getUid());
		boolean exists = user.getUserId() != null;
		// Set only after exists is computed, since setting it first would make every user look
		// already stored.
		user.setUserId(response.getUid());
		user.setNickname(response.getNickname());
		user.setLevel(response.getLevel());
		user.setLevelTitle(response.getLevelTitle());
		user.setAvatar(response.getAvatar());
		user.setCoins(response.getCoins());
		user.setKeys(response.getKeys());
		user.setGender(response.getGender());
		user.setVip(response.isVip());
		// update matches the row by uid; insert runs only when no stored row had a userId.
		if (exists) {
			userDao.update(user, response.getUid());
		} else {
			userDao.insert(user);
		}
		PrefsHelper prefs = PrefsHelper.getInstance(activity);
		// Preferences are written before the chat login starts, so they already hold the new
		// session when either callback runs.
		prefs.putString("uid", response.getUid());
		prefs.putString("key_cy_token", response.getCyToken());
		prefs.putString("key_tp_token", response.getTpToken());
		// Chat login is asynchronous: this method returns at once and the callbacks may run off
		// the main thread, hence runOnUiThread in each.
		EMChatManager.getInstance().login(response.getUid(), response.getTpToken(), new EMCallBack() {
			@Override
			public void onSuccess() {
				// Groups and conversations load on the callback thread before the switch to the UI
				// thread, which keeps this work off the main thread.
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only a BaseActivity gets its contacts saved and its progress dialog
						// dismissed; any other activity goes straight to building the Intent.
						if (activity instanceof BaseActivity) {
							((BaseActivity) activity).saveDefaultContacts();
							((BaseActivity) activity).dismissProgressDialog();
						}
						Intent intent = new Intent(activity, MainActivity.class);
						intent.putExtra("name", intentName);
						// intentId may be null; with an Integer argument Java picks the
						// Serializable overload of putExtra, so a null is stored as it is.
						intent.putExtra("id", intentId);
						intent.putExtra("unSingedGiftCount", unsignedGifts);
						activity.startActivity(intent);
						// finish closes the calling login screen, so Back from MainActivity does
						// not return to it.
						activity.finish();
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Chat login failed, so AppContext.logout runs on the session saved above
						// before the dialog closes and the failure toast shows.
						AppContext.getInstance().logout(null);
						if (activity instanceof BaseActivity) {
							((BaseActivity) activity).dismissProgressDialog();
						}
						ToastUtil.showToast(activity, activity.getString(R.string.login_failure_failed));
					}
				});
			}

			// Progress updates are ignored; a BaseActivity's dialog stays up until onSuccess or
			// onError dismisses it.
			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}
}
