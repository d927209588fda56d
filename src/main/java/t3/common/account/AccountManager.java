package t3.common.account;

/**
 * The user's account at the licence server. This build has no licence server to sign in to (its
 * stand-in refuses every request), so no account is ever signed in.
 */
public final class AccountManager {

    public static final AccountManager INSTANCE = new AccountManager();

    private AccountManager() {
    }

    /** The e-mail address of the signed-in account; "" while none is signed in. */
    public String getCurrentUserEmail() {
        return "";
    }
}
