/*
 * Reads and writes rows of the share record table through one shared DatabaseHelper, converting
 * each row to and from a SocialAccount. getInstance has to run first, since it creates the helper
 * that insert, queryAll and update use to open the database. insert and toContentValues store
 * SocialAccount fields in columns with other names, and queryAll reads each column back into the
 * same field, so a row round-trips unchanged.
 */
package cc.garbelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.garbelix.db.entity.SocialAccount;
import cc.garbelix.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ShareRecordDao {
	
	/**
	 * Created when the class loads; dbHelper is static, so every caller of getInstance shares one
	 * helper.
	 */
	private static ShareRecordDao instance = new ShareRecordDao();
	
	private static DatabaseHelper dbHelper;
	
	public static synchronized ShareRecordDao getInstance(Context context) {
		if (instance == null) {
			instance = new ShareRecordDao();
		}
		// The first call creates the shared helper on the application context. getInstance
		// must run before any other method, or dbHelper is null.
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * 往表中插入数据
	 * @param sa
	 */
	public void insert(SocialAccount sa){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// uId takes the access token, qq the open id, Qzone the union id, weibo the name, wx the
		// avatar and WX_CIRCLE the expiry. toContentValues and queryAll use the same mapping, so
		// any change must be made in all three.
		values.put("uId", sa.getAccessToken());
		values.put("qq", sa.getOpenId());
		values.put("Qzone", sa.getUnionId());
		values.put("weibo", sa.getName());
		values.put("wx", sa.getAvatar());
		values.put("WX_CIRCLE", sa.getExpiresAt());
		db.insert(DatabaseHelper.TABLE_SHARE_RECORD, null, values);
	}
	
	public List<SocialAccount> queryAll(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query(DatabaseHelper.TABLE_SHARE_RECORD, null, null, null, null,
				null, null);
		
		List<SocialAccount> list = new ArrayList<SocialAccount>();
		
		// The cursor is closed in finally even if reading a column throws; an empty table gives an
		// empty list, not null.
		try {
		while (cursor.moveToNext()) {
			String uId = cursor.getString(cursor.getColumnIndex("uId"));
			String qq = cursor.getString(cursor.getColumnIndex("qq"));
			String Qzone = cursor.getString(cursor.getColumnIndex("Qzone"));
			String weibo = cursor.getString(cursor.getColumnIndex("weibo"));
			String WX_CIRCLE = cursor.getString(cursor.getColumnIndex("WX_CIRCLE"));
			String wx = cursor.getString(cursor.getColumnIndex("wx"));
			
			SocialAccount sa = new SocialAccount();
			sa.setAccessToken(uId);
			sa.setOpenId(qq);
			sa.setUnionId(Qzone);
			sa.setName(weibo);
			sa.setAvatar(wx);
			sa.setExpiresAt(WX_CIRCLE);
			list.add(sa);
		}
		} finally {
			cursor.close();
		}
		return list;
	}
	
	public void update(SocialAccount sa) {
		try{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = toContentValues(sa);
			String whereClause = "uId=?";
			// Matches on the access token stored in uId. Since uId is not unique, every row with
			// that token is rewritten, and a token with no row is only logged.
			String[] whereArgs = { String.valueOf(sa.getAccessToken()) };
		
			int row = db.update(DatabaseHelper.TABLE_SHARE_RECORD, values, whereClause, whereArgs);
			if(row > 0){
				Logger.wtf("\u66f4\u65b0\u6210\u529f,\u53d7\u5f71\u54cd\u7684\u884c\u6570:" + row + "_");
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
	
	public ContentValues toContentValues(SocialAccount u) {
		ContentValues values = new ContentValues();
		values.put("uId", u.getAccessToken());
		values.put("qq", u.getOpenId());
		values.put("Qzone", u.getUnionId());
		values.put("weibo", u.getName());
		values.put("wx", u.getAvatar());
		values.put("WX_CIRCLE", u.getExpiresAt());
		return values;
	}
}
