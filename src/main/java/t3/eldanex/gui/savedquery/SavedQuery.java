package t3.eldanex.gui.savedquery;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import t3.eldanex.gui.fieldtree.PopupOwner;
import t3.eldanex.gui.query.QueryType;

/**
 * A query saved under a name in a folder of the saved queries: its kind, its text and the
 * collection it was written for.
 */
public class SavedQuery {

    /**
     * A new query gets a random id; fromMap replaces it with the saved one.
     */
    private UUID id = UUID.randomUUID();
    /**
     * Starts empty, never null, until a name is set.
     */
    private String name = "";
    private String location;
    private final QueryType type;
    private String text;
    private final Instant createdAt;
    private PopupOwner target;

    public SavedQuery(QueryType type, String text, Instant createdAt) {
        this.type = type;
        // Null text is kept as empty, and a missing creation time becomes now.
        this.text = text == null ? "" : text;
        this.createdAt = createdAt == null ? Instant.now() : createdAt;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The path of the folder the query is saved in ("/" for the top folder). */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public QueryType getResourceType() {
        return type;
    }

    public String getTypeLabel() {
        // E.g. "SQL query" becomes "sql query".
        return type.getDescription().toLowerCase();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Instant getCreatedAt() {
        return createdAt;
    }

    /** The collection the query was written for, {@code null} for none. */
    public PopupOwner getTarget() {
        return target;
    }

    public void setTarget(PopupOwner target) {
        this.target = target;
    }

    public QueryRepository getRepository() {
        return SavedQueries.getRepository();
    }

    /** The saved form. */
    public Map<String, Object> toMap() {
        // Insertion order is kept, so saved fields come in this order.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id.toString());
        map.put("name", name);
        map.put("type", type.name());
        map.put("text", text);
        map.put("createdAt", createdAt.toString());
        // The target key is left out when there is none.
        if (target != null) {
            map.put("target", target.toMap());
        }
        return map;
    }

    /** A query read back from its saved form. */
    public static SavedQuery fromMap(Map<?, ?> map) {
        // A missing or unknown type, or a missing createdAt, throws; the location is not saved and
        // must be set by the caller.
        SavedQuery query = new SavedQuery(QueryType.valueOf((String) map.get("type")), (String) map.get("text"),
                Instant.parse((String) map.get("createdAt")));
        query.id = UUID.fromString((String) map.get("id"));
        query.name = (String) map.get("name");
        // An absent or non-object target leaves the query without one.
        if (map.get("target") instanceof Map) {
            query.target = PopupOwner.fromMap((Map<?, ?>) map.get("target"));
        }
        return query;
    }
}
