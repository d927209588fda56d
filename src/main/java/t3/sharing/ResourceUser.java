package t3.sharing;

import org.bson.Document;

/** A user of the team-sharing service. */
public class ResourceUser {

    private final String email;
    private final String name;

    public ResourceUser(String email, String name) {
        // Nulls become empty strings, so getDisplayName and toString need no null checks.
        this.email = email == null ? "" : email;
        this.name = name == null ? "" : name;
    }

    /** A user as the service describes it: {@code {email, name}}. */
    public static ResourceUser of(Document d) {
        // A missing user document gives a user with an empty name and e-mail, not null.
        return d == null ? new ResourceUser("", "") : new ResourceUser(d.getString("email"), d.getString("name"));
    }

    public String getEmail() {
        return email;
    }

    /** The name, or the e-mail address for a user without one. */
    public String getDisplayName() {
        return name.isEmpty() ? email : name;
    }

    /** A permission for this user, without an access level yet. */
    public UserPermission toPermission() {
        UserPermission permission = new UserPermission(email, null);
        permission.setName(name);
        return permission;
    }

    @Override
    public String toString() {
        // A name and an address give "name <address>"; without a name, only the address.
        return name.isEmpty() ? email : name + " <" + email + ">";
    }
}
