/*
 * Holds process-wide Android helpers in a singleton that is rebuilt on demand: a Context given
 * through setContext, a ConnectivityManager fetched from it the first time getNetworkInfo needs
 * it, and a Handler. The static startRequest overloads build a CallbackTask for an activity or
 * fragment. Each one starts the task with the request type turned into a string and keeps it in a
 * static field, so release can cancel it while it is unfinished. Calls that use the context, such
 * as sendBroadcast and openDatabase, need setContext first. release drops every held reference and
 * the instance itself, so the next getInstance returns a fresh manager with no context.
 */
package cc.garbelix.util;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;

import cc.garbelix.BaseActivity;
import cc.garbelix.BaseFragment;
import cc.garbelix.SupportBaseFragment;
import cc.garbelix.task.CallbackTask;
import cc.garbelix.task.TaskCallback;

/**
 * 应用程序管理器<br/>
 *	注：使用时需要先执行setContext方法赋值上下文
 *
 */
public class AppManager {
	
	/**
	 * Created eagerly. release sets it to null, and getInstance then builds a new, empty manager.
	 */
	private static AppManager instance = new AppManager();
	
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 联网管理器
	 */
	private ConnectivityManager connectivityManager;
	
	/**
	 * 处理器
	 */
	private Handler handler;
	
	/**
	 * 请求任务
	 */
	private static CallbackTask requestTask;
	
	public static AppManager getInstance(){
		if(instance == null)
			instance = new AppManager();
		return instance;
	}
	
	/**
	 * 设置Handler
	 * @param handler
	 */
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	public void ensureContext(){
		if(context == null){
		}
	}
	
	public ConnectivityManager getConnectivityManager() {
		return connectivityManager;
	}

	/**
	 * Returns null while no context is set. Otherwise the ConnectivityManager is cached on first
	 * use, and the result is the system's active network, which is itself null when there is none.
	 */
	public NetworkInfo getNetworkInfo(){
		if(connectivityManager == null){
			if(context == null)
				return null;
			
			connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		
		return connectivityManager.getActiveNetworkInfo();
	}
	
	/**
	 * 设置上下文
	 * @param context
	 */
	public void setContext(Context context){
		this.context = context;
	}
	
	/**
	 * 获取上下文
	 * @return Context
	 */
	public Context getContext(){
		return this.context;
	}
	
	/**
	 * 发送广播
	 * @param intent
	 */
	public void sendBroadcast(Intent intent){
		// Requires setContext to have run and release not to have run since, or context is null
		// here.
		context.sendBroadcast(intent);
	}
	
	public static void attachView(View view) {
	}
	
	/**
	 * name, mode and factory pass straight to Context.openOrCreateDatabase, which creates the
	 * database file if it is missing.
	 */
	public SQLiteDatabase openDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		return context.openOrCreateDatabase(name, mode, factory);
	}
	
	/**
	 * 执行CallbackTask异步任务，Activity版本
	 * @param callback
	 * @param activity
	 * @param type
	 * @param msg 对话框提示语
	 * @param params
	 */
	public static void startRequest(TaskCallback callback,BaseActivity activity,int type,String msg,Object params){
		// Every overload replaces the static requestTask, so only the most recent request can be
		// reached through getRequestTask or cancelled by release.
		try {
			requestTask = new CallbackTask(callback, activity, msg);
			// The type goes to the task as its decimal string; for example, 3 becomes "3".
			requestTask.start(type + "" , params);
		} catch (Exception e) {
			e.printStackTrace();
			activity.dismissProgressDialog();
		}
	}
	
	/**
	 * Same steps as the first overload, for the BaseActivity type from the com.easemob applib
	 * package.
	 */
	public static void startRequest(TaskCallback callback,com.easemob.applib.activity.BaseActivity activity,int type,String msg,Object params){
		try {
			requestTask = new CallbackTask(callback, activity, msg);
			requestTask.start(type + "" , params);
		} catch (Exception e) {
			e.printStackTrace();
			activity.dismissProgressDialog();
		}
	}
	
	/**
	 * 执行CallbackTask异步任务，Activity版本
	 * @param callback
	 * @param activity
	 * @param type
	 * @param msgId 对话框提示语id
	 * @param params
	 */
	public static void startRequest(TaskCallback callback,BaseActivity activity,int type,int msgId,Object params){
		// The resource lookup sits inside the try, so an unknown msgId lands in the catch and the
		// progress dialog is dismissed.
		try {
			// msgId names a string resource; its text is read as a plain String, with any styling
			// markup dropped.
			requestTask = new CallbackTask(callback, activity, activity.getResources().getString(msgId));
			requestTask.start(type + "",params);
		} catch (Exception e) {
			e.printStackTrace();
			activity.dismissProgressDialog();
		}
	}
	
	/**
	 * 执行CallbackTask异步任务，Fragment版本
	 * @param callback
	 * @param fragment
	 * @param type
	 * @param msg 对话框提示语
	 * @param params
	 */
	public static void startRequest(TaskCallback callback,SupportBaseFragment fragment,int type,String msg,Object params){
		// On failure, the fragment overloads dismiss the fragment's loading dialog rather than an
		// activity's progress dialog.
		try {
			requestTask = new CallbackTask(callback, fragment, msg);
			requestTask.start(type + "" , params);
		} catch (Exception e) {
			e.printStackTrace();
			fragment.dismissLoadingDialog();
		}
	}
	
	public static void startRequest(TaskCallback callback,BaseFragment fragment,int type,String msg,Object params){
		try {
			requestTask = new CallbackTask(callback, fragment, msg);
			requestTask.start(type + "" , params);
		} catch (Exception e) {
			e.printStackTrace();
			fragment.dismissLoadingDialog();
		}
	}
	
	/**
	 * The task is cancelled, with interruption allowed, only when isFinished reports false; the
	 * reference is then dropped in either case.
	 */
	public void release(){
		ensureContext();
		context = null;
		connectivityManager = null;
		handler = null;
		instance = null;
		
		if(requestTask != null){
			if(!requestTask.isFinished())
				requestTask.cancel(true);
			requestTask = null;
		}
	}

	/**
	 * Returns null before the first startRequest and after release.
	 */
	public static CallbackTask getRequestTask() {
		return requestTask;
	}
}
