package t3.sharing;

import org.bson.Document;
import org.bson.types.ObjectId;

/** A shared folder of the team-sharing service, with the signed-in user's access to it. */
public class SharedFolder {

    private final ObjectId id;
    private final String name;
    private final AccessLevel accessLevel;

    public SharedFolder(ObjectId id, String name, AccessLevel accessLevel) {
        this.id = id;
        this.name = name;
        this.accessLevel = accessLevel;
    }

    /** A folder as the service describes it: {@code {id, name, access}}. */
    public static SharedFolder of(Document d) {
        // The id must be a 24-digit hex string and access must be an AccessLevel constant name, or
        // the folder is not built.
        return new SharedFolder(new ObjectId(d.getString("id")), d.getString("name"), AccessLevel.valueOf(d.getString("access")));
    }

    public ObjectId getId() {
        return id;
    }

    public FolderId getFolderId() {
        // The service's folder paths use this hex form.
        return new FolderId(id.toHexString());
    }

    public String getName() {
        return name;
    }

    public AccessLevel getAccessLevel() {
        return accessLevel;
    }

    @Override
    public String toString() {
        return name;
    }
}
