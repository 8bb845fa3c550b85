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
	
	private SupportBaseFragment listener = null;
	
	private BaseFragment target = null;
	
	private BaseActivity shareManager = null;
	
	private com.easemob.applib.activity.BaseActivity chatTarget = null;
	
	public CallbackTask(TaskCallback callback,BaseActivity shareManager,String key){
		this.callback = callback;
		this.shareManager = shareManager;
		this.key = key;
	}
	
	public CallbackTask(TaskCallback callback,BaseFragment target,String key){
		this.callback = callback;
		this.target = target;
		this.key = key;
	}
	
	public CallbackTask(TaskCallback callback,SupportBaseFragment listener,String key){
		this.callback = callback;
		this.listener = listener;
		this.key = key;
	}
	
	public CallbackTask(TaskCallback callback,com.easemob.applib.activity.BaseActivity chatTarget,String key){
		this.callback = callback;
		this.chatTarget = chatTarget;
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
		if( key != null && listener != null){
			listener.showLoadingDialog(key);
		}
		
		if( key != null && target != null){
			target.showLoadingDialog(key);
		}
		
		if( key != null && shareManager != null){
			shareManager.showProgressDialog(key);
		}
		
		if( key != null && chatTarget != null){
			chatTarget.showProgressDialog(key);
		}
	}
	
	@Override
	public void onPostExecute(Object result) {
		// Skipped for a cancelled task, because onPostExecute is not invoked then.
		super.onPostExecute(result);
		// A finished task closes its dialog with dismiss(). Closing it with cancel() fires the
		// listener that cancels AppManager's latest task, which by now may be a request this
		// task's result has started (a reload after a follow, for example).
		if( key != null && listener != null && listener.loadingDialog != null){
			listener.loadingDialog.dismiss();
		}
		
		if( key != null && target != null && target.loadingDialog != null){
			target.loadingDialog.dismiss();
		}
		
		if( key != null && shareManager != null && shareManager.progressDialog != null){
			shareManager.progressDialog.dismiss();
		}
		
		if( key != null && chatTarget != null){
			chatTarget.dismissProgressDialog();
		}
	}
}
