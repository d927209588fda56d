package t3.common.license.free;

import t3.common.license.LicenseInfo;
import t3.common.license.LicenseStatus;

/**
 * The free edition, which grants only the features that need no paid licence.
 */
public class FreeLicense extends LicenseInfo {

    /**
     * Every free licence has the edition named "Free"; only the status passed in differs between
     * free licences.
     */
    public FreeLicense(LicenseStatus status) {
        super(new Edition("Free"), status);
    }

    @Override
    public String getTypeName() {
        return "Free license";
    }
}
