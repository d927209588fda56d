/*
 * Wraps a file path as an import source: the path's text goes to the FileInputSource constructor,
 * and the Path itself is kept for getPath and toString.
 */
package app.utils.export;

import java.nio.file.Path;

/** A JSON file to import. */
public class FileSource extends FileInputSource {

    private final Path path;

    private FileSource(Path path) {
        super(path.toString());
        this.path = path;
    }

    public static FileSource of(Path path) {
        return new FileSource(path);
    }

    public Path getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
