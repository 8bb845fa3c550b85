/*
 * Result codes a dialog reports: 0 for cancel and 1 for confirm.
 */
package cc.garbelix.util;

/**
 * 对话框返回结果
 *
 */
public interface DialogCodes {
	
	public final static int CODE_CANCEL = 0;
	
	public final static int CODE_CONFIRM = 1;

}
