/*
 * Anything the shell code can close, where closing may throw IOException.
 */
package t3.utils.auth;

import java.io.IOException;

public interface ShellResource {

	void close() throws IOException;

}
