/*
 * Turns a string into a URI, rethrowing any syntax error as an unchecked RuntimeException that
 * wraps the cause.
 */
package app.utils;

import java.net.URI;
import java.net.URISyntaxException;

public class UriUtils {

	public static URI toUri(String uriString) {
		try {
			return new URI(uriString);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}
}
