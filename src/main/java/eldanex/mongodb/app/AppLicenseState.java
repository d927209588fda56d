package eldanex.mongodb.app;

import app.utils.BundleInfo;

/**
 * The program's licence state, which follows the licence in use.
 */
public final class AppLicenseState {

    /**
     * Only static methods; no instances.
     */
    private AppLicenseState() {
    }

    /** Reads the licence in use again. */
    public static void refresh() {
        BundleInfo.refreshLicense();
    }
}
