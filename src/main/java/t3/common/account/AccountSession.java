package t3.common.account;

/** The signed-in state of the user's account. */
public class AccountSession {

    /** Whether an account is signed in. */
    public static boolean isAuthenticated() {
        return !AccountManager.INSTANCE.getCurrentUserEmail().isEmpty();
    }
}
