package t3.resources;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.eldanex.gui.query.QueryType;

/**
 * An entry of the saved resources: a folder, or a saved query in a folder (kept in a file). A
 * query's content is read when it is needed.
 */
public class ResourceNode {

    private final String name;
    private final QueryType type;
    private final ResourceNode parent;
    private final Path file;
    private final ResourceEntry entry;
    private final List<ResourceNode> children = new ArrayList<>();
    private Object content;

    public ResourceNode(String name, QueryType type, ResourceNode parent, Path file, String id) {
        this.name = name;
        this.type = type;
        this.parent = parent;
        this.file = file;
        this.entry = new ResourceEntry(id);
        // The child adds itself to its parent here, so building nodes is what builds the tree.
        // Nothing in this class removes a child.
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public String getName() {
        return name;
    }

    public QueryType getType() {
        return type;
    }

    public boolean isFolder() {
        return type.isFolder();
    }

    public ResourceNode getParent() {
        return parent;
    }

    /**
     * A read-only view; the list grows only through the constructors of new children.
     */
    public List<ResourceNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public Path getFile() {
        return file;
    }

    public ResourceEntry getEntry() {
        return entry;
    }

    /**
     * The folder path: "/" for the top folder, "/a/b" below it; a query gives the path of its
     * folder.
     */
    public String getPath() {
        if (!isFolder()) {
            // A query at the top has no folder above it and reports "/".
            return parent == null ? "/" : parent.getPath();
        }
        if (parent == null) {
            return "/";
        }
        String above = parent.getPath();
        // Avoids a double slash under the top folder: a child "a" of the top gives "/a", and its
        // child "b" gives "/a/b". The top folder's own name is never part of a path.
        return (above.equals("/") ? "" : above) + "/" + name;
    }

    /** Whether queries may be saved here (a folder that can be written to). */
    public boolean isAllowedLocation() {
        // Checks the disk on each call, so a folder that is missing or read-only is not allowed.
        return isFolder() && file != null && Files.isDirectory(file) && Files.isWritable(file);
    }

    /** The loaded content (a saved query), {@code null} before it is read. */
    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // A query "q" under the top gives "/" + "q" = "/q"; under "/a" it gives "/a/q".
        return isFolder() ? getPath() : getPath() + (getPath().endsWith("/") ? "" : "/") + name;
    }

    /** The identity of a resource. */
    public static final class ResourceEntry {
        private final String id;

        ResourceEntry(String id) {
            this.id = id;
        }

        public String getIdString() {
            return id;
        }
    }
}
