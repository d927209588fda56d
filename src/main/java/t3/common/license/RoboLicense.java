package t3.common.license;

/**
 * A licence of the reduced (robo) edition.
 */
public class RoboLicense extends LicenseInfo {

    public RoboLicense(Edition edition, LicenseStatus status) {
        // Edition and status are taken as given; the kind flags stay false from the base class.
        super(edition, status);
    }

    @Override
    public String getTypeName() {
        return "Robo license";
    }
}
