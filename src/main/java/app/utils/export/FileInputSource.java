/*
 * Reads a file given by path: openReader opens a new stream on every call and wraps it with
 * Messages.toReader, and getLength reports the file size in bytes.
 */
package app.utils.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import app.utils.Messages;
import app.utils.OperatingSystem;

public class FileInputSource implements InputSource {

    private final String filePath;

    public FileInputSource(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public Reader openReader() throws IOException {
        // Windows opens through Files.newInputStream, other systems through FileInputStream; both
        // streams go to the same wrapper.
        if (OperatingSystem.isWindows()) {
            InputStream inputStream = Files.newInputStream(Path.of(filePath), StandardOpenOption.READ);
            return Messages.toReader(inputStream, false);
        } else {
            InputStream inputStream = new FileInputStream(filePath);
            return Messages.toReader(inputStream, false);
        }
    }

    @Override
    public long getLength() {
        // File.length returns 0 for a missing file instead of throwing.
        return new File(filePath).length();
    }


}
