/*
 * An immutable account record whose signed-in state rests only on the id; SIGNED_OUT has a null id
 * and an empty name and email.
 */
package t3.utils.gui.dialogs.settings.account;

/**
 * The account signed in to the licence server, or the signed-out state.
 */
public final class AccountInfo {

    public static final AccountInfo SIGNED_OUT = new AccountInfo(null, "", "");

    private final String id;
    private final String fullName;
    private final String email;

    public AccountInfo(String id, String fullName, String email) {
        this.id = id;
        this.fullName = fullName;
        this.email = email;
    }

    /**
     * An account with an empty name or email still counts as signed in if it has an id.
     */
    public boolean isSignedIn() {
        return id != null;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }
}
