package cc.garbelix.task;

import cc.garbelix.BaseActivity;
import cc.garbelix.BaseFragment;
import cc.garbelix.SupportBaseFragment;


/**
 * 自定义异步回调类
 */
public final class CallbackTask extends UserTask<Object, Object, Object> {
	
	/**
	 * Each constructor sets exactly one of the four targets. Dialog calls happen only when key is
	 * non-null.
	 */
	private TaskCallback callback;
	
	private String key;
	
	private SupportBaseFragment supportFragment = null;
	
	private BaseFragment fragment = null;
	
	private BaseActivity activity = null;
	
	private com.easemob.applib.activity.BaseActivity chatActivity = null;
	
	public CallbackTask(TaskCallback callback,BaseActivity activity,String key){
		this.callback = callback;
		this.activity = activity;
		this.key = key;
	}
	
	public CallbackTask(TaskCallback callback,BaseFragment fragment,String key){
		this.callback = callback;
		this.fragment = fragment;
		this.key = key;
	}
	
	public CallbackTask(TaskCallback callback,SupportBaseFragment supportFragment,String key){
		this.callback = callback;
		this.supportFragment = supportFragment;
		this.key = key;
	}
	
	public CallbackTask(TaskCallback callback,com.easemob.applib.activity.BaseActivity chatActivity,String key){
		this.callback = callback;
		this.chatActivity = chatActivity;
		this.key = key;
	}
	
	/**
	 * Runs the task with the request type and its parameter, the two params doInBackground reads.
	 */
	public void start(String type, Object params) {
		execute(type, params);
	}
	
	public boolean isFinished() {
		return getStatus() == Status.FINISHED;
	}
	
	public boolean isTaskCancelled() {
		return isCancelled();
	}
	
	/**
	 * Only a task that shows a loading dialog is stopped when a dialog is cancelled; one started
	 * without a dialog (a reload, a reward) is not the dialog's to stop.
	 */
	public boolean showsDialog() {
		return key != null;
	}
	
	/**
	 * Progress is published as an Integer.
	 */
	public void sendProgress(int progress){
		publishProgress(Integer.valueOf(progress));
	}

	@Override
	public Object doInBackground(Object... params) {
		// params must hold at least two items. params[0] goes through toString, so an Integer or a
		// numeric String both work; anything else throws NumberFormatException. The callback runs
		// on a pool thread.
		callback.onResult(Integer.parseInt(params[0].toString()), params[1]);
		return null;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		if( key != null && supportFragment != null){
			supportFragment.showLoadingDialog(key);
		}
		
		if( key != null && fragment != null){
			fragment.showLoadingDialog(key);
		}
		
		if( key != null && activity != null){
			activity.showProgressDialog(key);
		}
		
		if( key != null && chatActivity != null){
			chatActivity.showProgressDialog(key);
		}
	}
	
	@Override
	public void onPostExecute(Object result) {
		// Skipped for a cancelled task, because onPostExecute is not invoked then.
		super.onPostExecute(result);
		// A finished task closes its dialog with dismiss(). Closing it with cancel() fires the
		// listener that cancels AppManager's latest task, which by now may be a request this
		// task's result has started (a reload after a follow, for example).
		if( key != null && supportFragment != null && supportFragment.loadingDialog != null){
			supportFragment.loadingDialog.dismiss();
		}
		
		if( key != null && fragment != null && fragment.loadingDialog != null){
			fragment.loadingDialog.dismiss();
		}
		
		if( key != null && activity != null && activity.progressDialog != null){
			activity.progressDialog.dismiss();
		}
		
		if( key != null && chatActivity != null){
			chatActivity.dismissProgressDialog();
		}
	}
}
