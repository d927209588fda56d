package t3.utils.bookmarks.model.saved;

import java.nio.file.Files;

import t3.resources.ResourceNode;

/** Rules of the saved resources. */
public final class SavedResources {

    /** The longest name a saved resource may have. */
    public static final int MAX_NAME_LENGTH = 125;

    private SavedResources() {
    }

    public static String nameTooLongMessage(String kind) {
        // E.g. kind "query" gives "The query name must not be longer than 125 characters."
        return "The " + kind + " name must not be longer than " + MAX_NAME_LENGTH + " characters.";
    }

    /** Whether the resource may be overwritten. */
    public static boolean isWritable(ResourceNode resource) {
        // A resource with no file is not writable. Files.isWritable is also false for a file that
        // does not exist.
        return resource.getFile() != null && Files.isWritable(resource.getFile());
    }
}
