package app.utils;

import java.io.IOException;

/**
 * Work done on an open stream, which may fail with an I/O error.
 */
@FunctionalInterface
public interface StreamAction<S> {
	/**
	 * Declared to throw IOException so that lambdas can call stream methods directly.
	 */
	void accept(S stream) throws IOException;
}
