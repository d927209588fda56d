package t3.common.license;

/**
 * No licence on this machine: nothing is stored, or what is stored is not a valid licence.
 */
public class NoLicense extends LicenseInfo {

    public NoLicense() {
        // LICENSE_EXPIRED, so it is never valid and shows as "Not installed or expired".
        super(new Edition("None"), new LicenseStatus(LicenseStatus.State.LICENSE_EXPIRED));
    }

    @Override
    public boolean isNone() {
        return true;
    }

    @Override
    public String getTypeName() {
        return "No license";
    }
}
