package t3.sharing.ui.model;

import java.time.Instant;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;

import app.sharing.ui.SharedFolderNode;
import t3.sharing.ConnectionType;
import t3.sharing.ResourceItem;
import t3.sharing.SharedFolder;

/**
 * A resource kept in a shared folder, or one on its way there: its place in the folder (the id of
 * the resource folder above it), its name and kind, and the item's settings.
 */
public class SharedResource extends SharedFolderItem {

    private final UUID id;
    private UUID parentId;
    private final ConnectionType type;
    private final boolean folder;
    private final Document content;
    private Instant lastModified;
    private SharedFolder sharedFolder;

    public SharedResource(UUID id, String name, ConnectionType type, boolean folder, Document content) {
        super(name);
        this.id = id;
        this.type = type;
        this.folder = folder;
        this.content = content;
    }

    /** A resource as the service describes it: {@code {uuid, parentId, name, type, folder, lastModified, content}}. */
    public static SharedResource of(Document d, SharedFolder sharedFolder) {
        // Throws when uuid or type is missing or malformed. folder defaults to false, and content
        // to an empty document.
        SharedResource r = new SharedResource(UUID.fromString(d.getString("uuid")), d.getString("name"),
                ConnectionType.valueOf(d.getString("type")), d.getBoolean("folder", false), d.get("content", new Document()));
        // A missing parentId or lastModified stays null instead of failing.
        r.parentId = d.getString("parentId") == null ? null : UUID.fromString(d.getString("parentId"));
        r.lastModified = d.getString("lastModified") == null ? null : Instant.parse(d.getString("lastModified"));
        r.sharedFolder = sharedFolder;
        return r;
    }

    public Document toDocument() {
        // An unset lastModified is written as the time of the call. content goes in as the same
        // instance.
        return new Document("uuid", getUuid()).append("parentId", parentId == null ? null : parentId.toString())
                .append("name", getName()).append("type", type.name()).append("folder", folder)
                .append("lastModified", (lastModified == null ? Instant.now() : lastModified).toString()).append("content", content);
    }

    public UUID getId() {
        return id;
    }

    public String getUuid() {
        return id.toString();
    }

    public UUID getParentId() {
        return parentId;
    }

    public void setParentId(UUID parentId) {
        this.parentId = parentId;
    }

    public ConnectionType getType() {
        return type;
    }

    /** The kind of resource; names are unique within a kind. */
    public ConnectionType getCategory() {
        // The same value as getType.
        return type;
    }

    public boolean isFolder() {
        return folder;
    }

    /** Resource folders of the same name and kind are merged into one. */
    public boolean isMergeable() {
        // The same as isFolder: only folders merge.
        return folder;
    }

    public boolean matches(SharedResource other) {
        // Names compare ignoring case, so "Prod" and "prod" match when type and folder flag agree.
        return other.type == type && other.folder == folder && other.getName().equalsIgnoreCase(getName());
    }

    /** The shared folder the resource is in, or is copied to. */
    public SharedFolder getFolder() {
        return sharedFolder;
    }

    public void setFolder(SharedFolder sharedFolder) {
        this.sharedFolder = sharedFolder;
    }

    /** The resource's node in its shared folder; none while it belongs to no shared folder. */
    public SharedFolderNode getFolderNode() {
        // Each call makes a new node.
        return sharedFolder == null ? null : new SharedFolderNode(sharedFolder, this);
    }

    /** The resource's item, with its settings. */
    public CompletableFuture<ResourceItem> loadItem() {
        return CompletableFuture.completedFuture(ResourceItem.of(toDocument()));
    }
}
