package t3.elderex.folders.items;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;

import t3.eldanex.gui.savedquery.SavedQuery;
import t3.sharing.ConnectionType;
import t3.sharing.ui.model.SharedFolderItem;
import t3.sharing.ui.model.SharedResource;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionId;
import t3.veltavio.connection.ConnectionConfig;

/**
 * One of the program's own resources offered for copying into a shared folder: a saved MongoDB
 * connection, a saved SQL connection or a saved query.
 */
public class ConnectionEntry extends SharedFolderItem {

    private final Object source;

    public ConnectionEntry(Object source) {
        // Saved queries and MongoDB connections give their own name. Any other source, such as a
        // SQL connection, is named by its toString.
        super(source instanceof SavedQuery query ? query.getName() : source instanceof Connection2 c ? c.getName() : source.toString());
        this.source = source;
    }

    public CompletableFuture<ConnectionId> getConnectionId() {
        // Any source that is neither kind of connection is taken to be a saved query. Another type
        // makes the cast throw ClassCastException.
        UUID id = source instanceof Connection2 c ? c.getId() : source instanceof ConnectionConfig c ? c.getId() : ((SavedQuery) source).getId();
        return CompletableFuture.completedFuture(new ConnectionId(id));
    }

    public ConnectionType getType() {
        // Anything that is neither kind of connection counts as a bookmark, the saved-query type.
        return source instanceof Connection2 ? ConnectionType.MONGODB_CONNECTION
                : source instanceof ConnectionConfig ? ConnectionType.SQL_CONNECTION : ConnectionType.BOOKMARK;
    }

    /** The resource to copy into a shared folder; connections keep their password only when asked. */
    public SharedResource toResource(boolean withPassword) {
        Document content;
        if (source instanceof Connection2 c) {
            content = c.toDocument(withPassword);
        } else if (source instanceof ConnectionConfig c) {
            content = c.toDocument();
            if (!withPassword) {
                // The SQL password is set to empty in the copied content, not removed.
                content.put("password", "");
            }
        } else {
            content = new Document(((SavedQuery) source).toMap());
        }
        // Every call draws a new random id, so copying the same source twice gives two separate
        // resources.
        return new SharedResource(UUID.randomUUID(), getName(), getType(), false, content);
    }
}
