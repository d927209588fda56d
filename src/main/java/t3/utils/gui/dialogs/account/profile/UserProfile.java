package t3.utils.gui.dialogs.account.profile;

import t3.sharing.api.SharingApi;

/** The signed-in user's profile, as the team-sharing service keeps it. */
public class UserProfile {

    private final String fullName;

    private UserProfile(String fullName) {
        this.fullName = fullName;
    }

    public static UserProfile getCurrent() {
        // The name is read once here; later changes on the service do not reach this object.
        return new UserProfile(SharingApi.getCurrentUser().getDisplayName());
    }

    public String getFullName() {
        return fullName;
    }
}
