package t3.utils.tracking;

/**
 * Whether the program records what the user does (in its local usage log). Off unless the
 * program setting -Dapp.usage.tracking=true turns it on.
 */
public final class UsageTracking {

    public static final String PROPERTY = "app.usage.tracking";

    private UsageTracking() {
    }

    public static boolean isEnabled() {
        return Boolean.getBoolean(PROPERTY);
    }
}
