/*
 * Supplies a new Reader over some input and that input's length.
 */
package app.utils.export;

import java.io.IOException;
import java.io.Reader;

public interface InputSource {
    Reader openReader() throws IOException;
    long getLength();
}
