package cc.garbelix.task;

/**
 * 自定义任务回调类
 */
public interface TaskCallback {
	
	/**
	 * @param key 
	 * 回调标识
	 * @param o 
	 * 附带的数据
	 */
	public void onResult(int key, Object o);
}
