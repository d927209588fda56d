package t3.sharing;

import java.time.Instant;

import org.bson.Document;

import t3.eldanex.gui.bookmarks.Bookmark;
import t3.utils.connman.DatabaseConnection;
import t3.utils.gui.icons.IconName;
import t3.utils.time.DateFormats;

/**
 * The content of a shared resource: a connection, a saved query, a task or a folder, with the
 * settings document that the program saves it from and to.
 */
public class ResourceItem {

    private final String uuid;
    private final String name;
    private final ConnectionType type;
    private final boolean folder;
    private final Instant lastModified;
    /**
     * Protected, so the subclasses built by of can read the settings.
     */
    protected final Document content;

    protected ResourceItem(Document d) {
        this.uuid = d.getString("uuid");
        this.name = d.getString("name");
        // A missing or unknown type makes valueOf throw, and no item is built.
        this.type = ConnectionType.valueOf(d.getString("type"));
        this.folder = d.getBoolean("folder", false);
        String modified = d.getString("lastModified");
        this.lastModified = modified == null ? null : Instant.parse(modified);
        // A missing or null content gives a new empty document, so getContent never returns null.
        this.content = d.get("content", new Document());
    }

    /** The item of a resource document ({@code {uuid, name, type, folder, lastModified, content}}). */
    public static ResourceItem of(Document d) {
        switch (ConnectionType.valueOf(d.getString("type"))) {
            case MONGODB_CONNECTION:
            case SQL_CONNECTION:
                // Folders of connections or queries stay plain items; only a single connection or
                // query gets its own subclass. Tasks and any other type are always plain items.
                return d.getBoolean("folder", false) ? new ResourceItem(d) : new DatabaseConnection(d);
            case BOOKMARK:
                return d.getBoolean("folder", false) ? new ResourceItem(d) : new Bookmark(d);
            default:
                return new ResourceItem(d);
        }
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public ConnectionType getType() {
        return type;
    }

    public ConnectionType getTypeInfo() {
        return type;
    }

    public boolean isFolder() {
        return folder;
    }

    public Instant getLastModified() {
        return lastModified;
    }

    /** The time of the last change, or "" when it is not known. */
    public String getLastModifiedText() {
        return lastModified == null ? "" : DateFormats.format(lastModified);
    }

    public IconName getIcon() {
        // Every folder shows the database icon, whatever its type.
        return folder ? IconName.Database : type.getIcon();
    }

    /** The settings the program saves the item from and to. */
    public Document getContent() {
        return content;
    }
}
