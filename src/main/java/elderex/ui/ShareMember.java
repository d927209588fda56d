/*
 * Presents a UserPermission as a row of the members tree. Reads and writes go straight to the
 * wrapped permission, so a level set here is the level the permission carries.
 */
package elderex.ui;

import app.utils.TreePanel;
import t3.sharing.AccessLevel;
import t3.sharing.UserPermission;

/** A row of the members of a shared folder: the member's name, e-mail address and access. */
public class ShareMember implements TreePanel.Row {

    private final UserPermission permission;

    public ShareMember(UserPermission permission) {
        this.permission = permission;
    }

    public UserPermission getPermission() {
        return permission;
    }

    public String getEmail() {
        return permission.getEmail();
    }

    public AccessLevel getAccessLevel() {
        return permission.getAccessLevel();
    }

    public void setAccessLevel(AccessLevel accessLevel) {
        permission.setAccessLevel(accessLevel);
    }

    public boolean isAccepted() {
        return permission.isAccepted();
    }

    /** The name in lower case, to search in. */
    public String getSearchName() {
        return permission.getName().toLowerCase();
    }

    @Override
    public String getPrimaryText() {
        // An empty name falls back to the e-mail address, and the current user's row gets " (you)"
        // appended. A member with no name who is the current user therefore shows as their address
        // followed by " (you)".
        String name = permission.getName().isEmpty() ? permission.getEmail() : permission.getName();
        return permission.isCurrentUser() ? name + " (you)" : name;
    }

    @Override
    public String getSecondaryText() {
        // Until the member accepts, the address is followed by a pending marker.
        return isAccepted() ? getEmail() : getEmail() + " - invitation pending";
    }
}
