package t3.common.license.session;

import t3.common.license.LicenseInfo;
import t3.common.license.LicenseManager;
import t3.common.license.account.Content;

/**
 * The licence in use during this run: the one the licence server granted to the signed-in account,
 * else the one in the local store, read on first use and again after {@link #clearSession()}.
 */
public final class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private LicenseInfo license;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * The first call fixes the licence until clearSession(). The method is synchronized, so
     * concurrent first calls read it only once. The granted licence must not be null; one whose
     * isNone() is true falls back to the local store.
     */
    public synchronized LicenseInfo getLicense() {
        if (license == null) {
            LicenseInfo granted = Content.getInstance().getLicense();
            license = granted.isNone() ? new LicenseManager().getCurrentLicense() : granted;
        }
        return license;
    }

    /** Forgets the licence in use, so that the next use reads the local store again. */
    public synchronized void clearSession() {
        license = null;
    }
}
