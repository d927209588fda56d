/*
 * Maps saved queries to a directory tree. getRoot walks the folders on every call and builds
 * ResourceNode trees, and listQueries and findResource start from that fresh read. File names
 * carry the query kind, so typeOf and the name cut in read must agree with fileFor, which builds
 * "name.ext.json" under the folder path. Queries are stored as indented JSON maps, and each
 * query's id is read back from its file when the tree is built.
 */
package t3.eldanex.gui.savedquery;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import t3.eldanex.gui.query.QueryType;
import t3.resources.ResourceNode;

/**
 * The saved queries in a folder on disk: sub folders are folders of queries, and each query is a
 * JSON file named after it, ending in its kind ("name.find.json").
 */
public class QueryRepository {

    private static final String SUFFIX = ".json";

    private final Path root;
    /**
     * Writes indented JSON.
     */
    private final ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

    public QueryRepository(Path root) {
        this.root = root;
    }

    public Path getRootDirectory() {
        return root;
    }

    /** The folders and queries as a tree, read now. */
    public ResourceNode getRoot() {
        try {
            // A failure to create the folder is only logged; read then finds no directory and the
            // tree stays empty.
            Files.createDirectories(root);
        } catch (IOException e) {
            Logger.warn(e, "Folder of saved queries {} cannot be made", root);
        }
        ResourceNode top = new ResourceNode("", QueryType.LOCAL_FOLDER, null, root, root.toString());
        read(top, root);
        return top;
    }

    private void read(ResourceNode folder, Path dir) {
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> entries = Files.list(dir)) {
            // Entries are sorted by path, so children appear in name order and listings are
            // stable.
            entries.sorted().forEach(path -> {
                String fileName = path.getFileName().toString();
                if (Files.isDirectory(path)) {
                    // Sub folders are read recursively as FOLDER nodes under the current folder.
                    read(new ResourceNode(fileName, QueryType.FOLDER, folder, path, path.toString()), path);
                    return;
                }
                QueryType type = typeOf(fileName);
                // Files that match no query kind are skipped.
                if (type != null) {
                    // Removes the dot, the extension and ".json": "q.find.json" has length 11, and
                    // 11 minus 4, 5 and 1 leaves "q".
                    String name = fileName.substring(0, fileName.length() - type.getExtension().length() - SUFFIX.length() - 1);
                    new ResourceNode(name, type, folder, path, idOf(path));
                }
            });
        } catch (IOException e) {
            Logger.warn(e, "Saved queries in {} cannot be read", dir);
        }
    }

    private static QueryType typeOf(String fileName) {
        for (QueryType type : QueryType.values()) {
            // Folder kinds have no extension and are skipped, and the first kind in declaration
            // order whose ending matches wins.
            if (!type.isFolder() && fileName.endsWith("." + type.getExtension() + SUFFIX)) {
                return type;
            }
        }
        return null;
    }

    private String idOf(Path file) {
        try {
            // A file whose JSON has no id yields null, while unreadable or non-object content
            // falls back to the path.
            return (String) mapper.readValue(file.toFile(), Map.class).get("id");
        } catch (IOException | RuntimeException e) {
            return file.toString();
        }
    }

    /** All saved queries of the kind, in folder order. */
    public List<ResourceNode> listQueries(QueryType type) {
        List<ResourceNode> result = new ArrayList<>();
        // Reads the whole tree from disk again on every call.
        collect(getRoot(), type, result);
        return result;
    }

    private static void collect(ResourceNode node, QueryType type, List<ResourceNode> result) {
        for (ResourceNode child : node.getChildren()) {
            if (child.isFolder()) {
                collect(child, type, result);
            } else if (type == null || child.getType() == type) {
                result.add(child);
            }
        }
    }

    /** The saved query of that name and kind, {@code null} when there is none. */
    public ResourceNode findResource(String name, QueryType type) {
        for (ResourceNode node : listQueries(type)) {
            // Names are compared exactly, and the first match in folder order is returned.
            if (node.getName().equals(name)) {
                return node;
            }
        }
        return null;
    }

    /** The file of a query of that name and kind in the folder (path "/a/b"). */
    Path fileFor(String location, String name, QueryType type) {
        Path dir = root;
        if (location != null) {
            // Empty parts are skipped, so "/a/b" gives root/a/b and "/" or null gives root; with
            // name "q" and COLLECTION the file is root/a/b/q.find.json.
            for (String part : location.split("/")) {
                if (!part.isEmpty()) {
                    dir = dir.resolve(part);
                }
            }
        }
        return dir.resolve(name + "." + type.getExtension() + SUFFIX);
    }

    /** Writes the query into its folder. */
    public void save(SavedQuery query) throws IOException {
        Path file = fileFor(query.getLocation(), query.getName(), query.getResourceType());
        // Missing folders on the path are created before writing.
        Files.createDirectories(file.getParent());
        mapper.writeValue(file.toFile(), query.toMap());
    }

    /** Reads the query of a resource. */
    public SavedQuery load(ResourceNode node) throws IOException {
        SavedQuery query = SavedQuery.fromMap(mapper.readValue(node.getFile().toFile(), Map.class));
        // The location is not stored in the file, so it is taken from where the node was found.
        query.setLocation(node.getPath());
        return query;
    }

    public void delete(ResourceNode node) throws IOException {
        // A file that is already gone is not an error.
        Files.deleteIfExists(node.getFile());
    }
}
