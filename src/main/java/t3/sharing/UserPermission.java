package t3.sharing;

import org.bson.Document;

/**
 * A member of a shared folder with its access level. A member who has not joined yet has a pending
 * invitation; the signed-in user's own entry is marked as the current user.
 */
public class UserPermission {

    private final String email;
    private String name = "";
    private AccessLevel accessLevel;
    private boolean currentUser;
    private boolean accepted;

    public UserPermission(String email, AccessLevel accessLevel) {
        this.email = email == null ? "" : email;
        this.accessLevel = accessLevel;
    }

    /** A permission as the service describes it: {@code {email, name, access, accepted, currentUser}}. */
    public static UserPermission of(Document d) {
        // access must be an AccessLevel name, or valueOf throws.
        UserPermission p = new UserPermission(d.getString("email"), AccessLevel.valueOf(d.getString("access")));
        p.setName(d.getString("name"));
        // A missing flag reads as false.
        p.accepted = d.getBoolean("accepted", false);
        p.currentUser = d.getBoolean("currentUser", false);
        return p;
    }

    public Document toDocument() {
        // The accepted flag is not part of this document.
        return new Document("email", email).append("name", name).append("access", accessLevel.name())
                .append("currentUser", currentUser);
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public AccessLevel getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(AccessLevel accessLevel) {
        this.accessLevel = accessLevel;
    }

    public boolean isCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(boolean currentUser) {
        this.currentUser = currentUser;
        // Marking a member as the current user also marks them accepted. Clearing the flag leaves
        // accepted as it was.
        accepted |= currentUser;
    }

    /** Whether the member has joined the folder (the current user always has). */
    public boolean isAccepted() {
        return accepted;
    }
}
