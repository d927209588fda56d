/*
 * Checked exception that carries only a text message.
 */
package t3.utils.auth;

public class AuthException extends Exception {

	public AuthException(String msg) {
		super(msg);
	}

}
