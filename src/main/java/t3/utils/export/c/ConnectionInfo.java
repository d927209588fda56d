package t3.utils.export.c;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionRegistry;

/**
 * A data source of a script job or an export: a saved connection and, below it, a database and a
 * collection (either may be left out).
 */
public class ConnectionInfo {

    private final ConnectionType type;
    private final UUID id;
    private final String databaseName;
    private final String collectionName;

    public ConnectionInfo(ConnectionType type, UUID id, String databaseName, String collectionName) {
        this.type = type;
        this.id = id;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public UUID getId() {
        return id;
    }

    public ConnectionType getType() {
        return type;
    }

    /** Whether the saved connection still exists. */
    public boolean isAvailable() {
        // Looked up on every call, so a connection deleted later shows as unavailable.
        return ConnectionRegistry.getInstance().contains(id);
    }

    /** The connection's name, or a note that it is gone. */
    public String rootName() {
        Connection2 settings = ConnectionRegistry.getInstance().find(id);
        // A deleted connection gives a note rather than an exception, so titles still render.
        return settings == null ? "<Connection not found>" : settings.getName();
    }

    public String firstLevel() {
        return databaseName;
    }

    public String secondLevel() {
        return collectionName;
    }

    public String firstLevelType() {
        return "database";
    }

    public String secondLevelType() {
        return "collection";
    }

    public StyledString getStyledName() {
        StyledString name = new StyledString(rootName());
        // Each part is added only when set, e.g. "local > shop.orders", or "local > shop" for a
        // database.
        if (databaseName != null) {
            name.append(" > " + databaseName, StyledString.QUALIFIER_STYLER);
        }
        if (collectionName != null) {
            name.append("." + collectionName, StyledString.QUALIFIER_STYLER);
        }
        return name;
    }

    /** The saved form; {@link ConnectionFactory#create} reads it back. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("id", id.toString());
        // Null names are stored as null values, so all four keys are always present.
        map.put("databaseName", databaseName);
        map.put("collectionName", collectionName);
        return map;
    }

    /** The source as a title, e.g. "local > shop.orders". */
    public String getTitle() {
        return getStyledTitle().getString();
    }

    public StyledString getStyledTitle() {
        return getStyledName();
    }

    /** Where in the connection the source is, e.g. "shop.orders" (or "shop" for a database). */
    public String getPath() {
        // Null when neither name is set.
        return collectionName == null ? databaseName : databaseName + "." + collectionName;
    }

    public String getDescription() {
        // E.g. "Collection shop.orders of the connection local".
        return (collectionName == null ? "Database " : "Collection ") + getPath() + " of the connection " + rootName();
    }

    /** More about the source, a line each; null when there is no more to tell. */
    public String getDetails() {
        return null;
    }

    public boolean hasDetails() {
        // getDetails here always returns null, so this is false unless getDetails is overridden.
        return getDetails() != null;
    }

    /** The source in one line. */
    public String getSummary() {
        return getDescription();
    }
}
