package t3.common.license.account;

import t3.common.license.LicenseInfo;
import t3.common.license.NoLicense;

/**
 * What the licence server last granted to the signed-in account; no licence until a sign-in
 * succeeds.
 */
public final class Content {

    private static final Content INSTANCE = new Content();

    /**
     * Volatile because a sign-in sets it on a pool thread.
     */
    private volatile LicenseInfo license = new NoLicense();

    private Content() {
    }

    public static Content getInstance() {
        return INSTANCE;
    }

    public LicenseInfo getLicense() {
        return license;
    }

    public void setLicense(LicenseInfo license) {
        // A null resets it to NoLicense, so getLicense never returns null.
        this.license = license == null ? new NoLicense() : license;
    }
}
