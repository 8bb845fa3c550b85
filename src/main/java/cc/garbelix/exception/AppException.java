/*
 * Checked exception that carries only a message.
 */
package cc.garbelix.exception;

public class AppException extends Exception {

	public AppException(String msg) {
		super(msg);
	}

}
