/*
 * Reads and writes user profile rows through the ContentResolver at UserContract.CONTENT_URI,
 * using the app context from AppUtils rather than opening the database itself. toContentValues
 * builds a full row for insert, and toUpdateValues builds the same set without USER_ID for update.
 * query turns a cursor row back into a UserContract using the same column mapping, and
 * queryCurrent looks up the user whose id is stored under the "uid" preference. Failures in
 * update, insert and query are caught and logged, so callers never see an exception from them.
 */
package cc.garbelix.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cc.garbelix.db.entity.UserContract;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.Logger;
import cc.garbelix.util.PrefsHelper;

public class UserInfoDao {
	
	private static  final String TAG = UserInfoDao.class.getSimpleName();

	private static UserInfoDao instance = new UserInfoDao();
	
	public static synchronized UserInfoDao getInstance(Context context) {
		if (instance == null) {
			instance = new UserInfoDao();
		}
		return instance;
	}
	
	private UserInfoDao(){};
	
	public ContentValues toContentValues(UserContract u) {
		ContentValues values = new ContentValues();
		// Some columns hold shifted fields: PHONE_NUM holds getPro, TFROM holds getPhoneNum, and
		// PRO holds getPoints. query reads these three back the same way.
		values.put("USER_ID", u.getUserId());
		values.put("AVATAR", u.getAvatar());
		values.put("COINS", u.getCoins());
		values.put("KEYS", u.getKeys());
		values.put("LEVEL", u.getLevel());
		values.put("LEVEL_TITLE", u.getLevelTitle());
		values.put("NICKNAME", u.getNickname());
		values.put("GENDER", u.getGender());
		// ContentValues stores the boolean as 1 or 0; query treats any non-zero value as true.
		values.put("VIP", u.isVip());
		values.put("UNLOCKED", u.getUnlocked());
		values.put("COUNTRY", u.getCountry());
		values.put("PROVINCE", u.getProvince());
		values.put("CITY", u.getCity());
		values.put("PHONE_NUM", u.getPro());
		values.put("TFROM", u.getPhoneNum());
		values.put("TTO", u.getTto());
		values.put("PRO", u.getPoints());
		return values;
	}
	
	/**
	 * Leaves out USER_ID, so an update keeps the key column and rewrites only the profile fields,
	 * with the same shifted mapping as toContentValues.
	 */
	public ContentValues toUpdateValues(UserContract u) {
		ContentValues values = new ContentValues();
		values.put("AVATAR", u.getAvatar());
		values.put("COINS", u.getCoins());
		values.put("KEYS", u.getKeys());
		values.put("LEVEL", u.getLevel());
		values.put("LEVEL_TITLE", u.getLevelTitle());
		values.put("NICKNAME", u.getNickname());
		values.put("GENDER", u.getGender());
		values.put("VIP", u.isVip());
		values.put("UNLOCKED", u.getUnlocked());
		values.put("COUNTRY", u.getCountry());
		values.put("PROVINCE", u.getProvince());
		values.put("CITY", u.getCity());
		values.put("PHONE_NUM", u.getPro());
		values.put("TFROM", u.getPhoneNum());
		values.put("TTO", u.getTto());
		values.put("PRO", u.getPoints());
		return values;
	}
	
	public void update(UserContract u,String uId){
		try{
			ContentResolver cr = AppUtils.getInstance().getContext().getContentResolver();
			ContentValues values = toUpdateValues(u);
			
			String where = "USER_ID=?";
			// Rows are chosen by the uId argument, not by u.getUserId(). A row count of 0 means no
			// row had that id, and that case is only logged.
			int row = cr.update(UserContract.CONTENT_URI, values, where,
					new String[] { String.valueOf(uId) });
			if( row > 0){
				Logger.wtf("\u66f4\u65b0\u6210\u529f,\u53d7\u5f71\u54cd\u7684\u884c\u6570:" + row + "_" + uId);
			}
			else{
				Logger.wtf("\u66f4\u65b0\u5931\u8d25");
			}
		}
		catch(Exception e){
			Logger.debug(e.getMessage(), e);
			e.printStackTrace();
		}
	}
	
	public void insert(UserContract u){
		try{
			ContentResolver cr = AppUtils.getInstance().getContext().getContentResolver();
			ContentValues values = toContentValues(u);
			
			// If the provider returns a null Uri, getPath throws and the catch only logs it, the
			// same as any other insert failure.
			Uri uri = cr.insert(UserContract.CONTENT_URI, values);
			Logger.wtf("addUser:" + uri.getPath());
		}
		catch(Exception e){
			Logger.debug(e.getMessage(), e);
		}
	}
	
	/**
	 * Always returns a UserContract. When no row matches or the query throws, its fields keep
	 * whatever a new UserContract holds. When several rows match, each one overwrites the
	 * previous, so the last row wins.
	 */
	public UserContract query(String uId){
		UserContract u = new UserContract();
		Cursor cursor = null;
		try {
			ContentResolver cr = AppUtils.getInstance().getContext().getContentResolver();
			
			String where = "USER_ID=?";
			cursor = cr.query(UserContract.CONTENT_URI, null, where,
					new String[] { String.valueOf(uId) }, null);
			cursor.moveToFirst();
			// moveToFirst on an empty cursor leaves it after the last row, so the loop body never
			// runs.
			while (!cursor.isAfterLast()) {
				u.setAvatar(cursor.getString(cursor.getColumnIndex("AVATAR")));
			    u.setCoins(cursor.getInt(cursor.getColumnIndex("COINS")));
			    u.setKeys(cursor.getInt(cursor.getColumnIndex("KEYS")));
			    u.setLevel(cursor.getInt(cursor.getColumnIndex("LEVEL")));
			    u.setLevelTitle(cursor.getString(cursor.getColumnIndex("LEVEL_TITLE")));
			    u.setUserId(cursor.getString(cursor.getColumnIndex("USER_ID")));
			    // Any non-zero VIP value reads as true, matching the 1 or 0 that toContentValues
			    // stores.
			    u.setVip(cursor.getInt(cursor.getColumnIndex("VIP")) == 0 ? false : true);
			    u.setUnlocked(cursor.getInt(cursor.getColumnIndex("UNLOCKED")));
			    u.setNickname(cursor.getString(cursor.getColumnIndex("NICKNAME")));
			    u.setGender(cursor.getInt(cursor.getColumnIndex("GENDER")));
			    u.setProvince(cursor.getString(cursor.getColumnIndex("PROVINCE")));
			    u.setCity(cursor.getString(cursor.getColumnIndex("CITY")));
			    u.setCountry(cursor.getString(cursor.getColumnIndex("COUNTRY")));
			    u.setPro(cursor.getString(cursor.getColumnIndex("PHONE_NUM")));
			    u.setPhoneNum(cursor.getString(cursor.getColumnIndex("TFROM")));
			    u.setTto(cursor.getString(cursor.getColumnIndex("TTO")));
			    u.setPoints(cursor.getInt(cursor.getColumnIndex("PRO")));
			    
			    cursor.moveToNext();
			}
		} 
		catch (Exception ex) {
			Logger.debug(ex.getMessage(), ex);
		}
		finally{
			// The cursor is null here only if getting the resolver or running the query threw
			// first; otherwise it is closed on success and after a caught exception alike.
			if(cursor != null)
				cursor.close();
		}
		return u;
	}
	
	public UserContract queryCurrent(Context context) {
		// Reads the id saved under "uid" and hands it to query, so an id with no matching row
		// yields an empty UserContract.
		String uId = PrefsHelper.getInstance(context).getString("uid");
		return query(uId);
	}
}
