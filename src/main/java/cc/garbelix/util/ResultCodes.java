/*
 * Result codes for an operation: 1 means success and 2 means failure.
 */
package cc.garbelix.util;

/**
 * 返回码
 *
 */
public interface ResultCodes {
	
	public final static int CODE_SUCCESS = 1;
	
	public final static int CODE_FAILURE = 2;

}
