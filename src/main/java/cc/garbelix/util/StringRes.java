/*
 * Caches a few localized UI strings in static fields so code can read them without a Context. The
 * fields stay null until loadStrings runs. They keep the language of the context passed then until
 * loadStrings is called again.
 */
package cc.garbelix.util;

import android.content.Context;

import cc.garbelix.R;

/**
 * 通用资源库
 *
 */
public class StringRes {

	/**
	 * 无法定位地址
	 */
	public static String unableToLocate;
	
	/**
	 * 没有更多内容提示语
	 */
	public static String noMoreData;
	
	/**
	 * 用户名已经存在
	 */
	public static String userExists;
	
	/**
	 * 照相
	 */
	public static String camera;
	
	/**
	 * 从相册选择
	 */
	public static String album;
	
	/**
	 * 网络异常
	 */
	public static String networkError;
	
	/**
	 * 删除
	 */
	public static String delete;
	
	public static void loadStrings(Context context){
		unableToLocate = context.getString(R.string.unable_to_locate);
		noMoreData = context.getString(R.string.no_more_data_tips);
		userExists = context.getString(R.string.user_already_exist);
		camera = context.getString(R.string.camera);
		album = context.getString(R.string.album);
		networkError = context.getString(R.string.network_error);
		delete = context.getString(R.string.delete);
	}
	
}
