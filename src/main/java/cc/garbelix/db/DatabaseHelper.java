/*
 * Opens the app's SQLite file and defines its two tables: a per-user profile table with a unique
 * USER_ID, and a table of share records. SQLiteOpenHelper calls onCreate on first open and
 * onUpgrade when the stored version is below DB_VERSION. The upgrade path drops the profile table,
 * clears chat message files and then reruns onCreate, so the schema is built in one place.
 */
package cc.garbelix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cc.garbelix.util.Logger;

import com.easemob.chat.EMChatManager;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = DatabaseHelper.class.getSimpleName();
	
	/**
	 * 表名
	 */
	public static final String TABLE_USER_INFO = "TB_USERINFO";
	
	/**
	 * Rows here have no unique constraint on uId, so repeated inserts for one uId all stay, and an
	 * update by uId changes each of them.
	 */
	public static final String TABLE_SHARE_RECORD = "TB_SHARERECORD";
	
	/**
	 * 数据库名
	 */
	public static final String DB_NAME = "garbelix.db";
	
	/**
	 * 数据库版本号
	 */
	public static final int DB_VERSION = 2;
	
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		Logger.warnTagged(TAG,"\u542f\u7528\u6570\u636e\u5e93\uff1a" + DB_NAME);
	}
	
	/**
	 * Prefixes the file name, so sqlName "u1" opens "u1garbelix.db"; each distinct prefix gets its
	 * own file with the same schema.
	 */
	public DatabaseHelper(Context context, String sqlName) {
		super(context, sqlName + DB_NAME, null, DB_VERSION);
		Logger.warnTagged(TAG,"\u542f\u7528\u6570\u636e\u5e93\uff1a" + sqlName + DB_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.warnTagged(TAG,"\u521b\u5efa\u6570\u636e\u5e93");
		createUserInfoTable(db);
		createShareRecordTable(db);
	}
	
	/**
	 * 创建用户资料库
	 * @param db
	 */
	private void createUserInfoTable(SQLiteDatabase db) {
		// Both creators use IF NOT EXISTS, so rerunning onCreate from onUpgrade leaves in place
		// any table that was not dropped, along with its rows. UNIQUE(USER_ID) makes SQLite reject
		// a second row for the same user.
		StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(TABLE_USER_INFO)
		 .append("(").append("_ID").append(" INTEGER PRIMARY KEY autoincrement, ")
		 .append("USER_ID").append(" TEXT NOT NULL, ")
		 .append("VIP").append(" INTEGER, ")
		 .append("LEVEL").append(" INTEGER, ")
		 .append("GENDER").append(" INTEGER, ")
		 .append("LEVEL_TITLE").append(" TEXT, ")
		 .append("KEYS").append(" INTEGER, ")
		 .append("COINS").append(" INTEGER, ")
		 .append("AVATAR").append(" TEXT, ")
		 .append("NICKNAME").append(" TEXT, ")
		 .append("COUNTRY").append(" TEXT, ")
		 .append("PROVINCE").append(" TEXT, ")
		 .append("CITY").append(" TEXT, ")
		 .append("PHONE_NUM").append(" TEXT, ")
		 .append("TFROM").append(" TEXT, ")
		 .append("TTO").append(" TEXT, ")
		 .append("PRO").append(" INTEGER, ")
		 .append("UNLOCKED").append(" INTEGER, ")
		 .append("UNIQUE(").append("USER_ID").append(")").append(")");
		
		db.execSQL(builder.toString());
	}
	
	/**
	 * 创建分享授权账户记录库
	 * @param db
	 */
	private void createShareRecordTable(SQLiteDatabase db){
		StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(TABLE_SHARE_RECORD)
				 .append("(")
				 .append("_id").append(" INTEGER PRIMARY KEY autoincrement, ")
				 .append("uId").append(" TEXT NOT NULL, ")
				 .append("qq").append(" TEXT, ")
				 .append("Qzone").append(" TEXT, ")
				 .append("weibo").append(" TEXT, ")
				 .append("wx").append(" TEXT, ")
				 .append("WX_CIRCLE").append(" TEXT")
				 .append(")");
		db.execSQL(builder.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.warnTagged(TAG,"\u6570\u636e\u5e93\u5347\u7ea7: oldVersion=" + oldVersion + " newVersion=" + newVersion);
		// Only the profile table is dropped; the share record table and its rows survive the
		// upgrade because onCreate skips existing tables.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_INFO);
		try{
			// The chat cleanup sits in a try, so a failure here is only logged and onCreate below
			// still rebuilds the dropped table.
			EMChatManager.getInstance().deleteAllConversation();
			File db2 = new File("/data/data/cc.garbelix/databases/");
			if(db2.exists()){
				File[] files = db2.listFiles();
				// Each entry in the databases directory is logged, and any entry whose name
				// contains "emmsg" anywhere, not just as a prefix, is deleted.
				for( File file : files){
					Logger.debug(file.getName());
					// 删除聊天消息数据库文件
					if(file.getName().indexOf("emmsg") > -1){
						file.delete();
					}
				}
			}
		}catch(Exception e){
			Logger.debug(e.getMessage());
		}
		onCreate(db);
	}

}
