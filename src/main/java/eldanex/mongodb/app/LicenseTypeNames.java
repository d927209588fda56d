/*
 * Visitor that turns a license object into a fixed uppercase label. Each visit method hands its
 * argument to the matching describe method and returns that String as an Object, so the visitor
 * path and a direct describe call on a concrete type give the same text; the license argument
 * itself is never read.
 */
package eldanex.mongodb.app;

import t3.common.license.LicenseTypeVisitor;
import t3.common.license.RoboLicense;
import t3.common.license.NoLicense;
import t3.common.license.free.FreeLicense;
import t3.common.license.account.AccountBasedLicense;
import t3.common.license.registered.RegisteredLicense;
import t3.common.license.trial.TrialLicense;

/**
 * Maps each license type to its name.
 */
class LicenseTypeNames implements LicenseTypeVisitor {

    public String describeRegistered(final RegisteredLicense license) {
        return "REGISTERED";
    }

    public String describeAccountBased(final AccountBasedLicense license) {
        return "ACCOUNT_BASED";
    }

    public String describeTrial(final TrialLicense license) {
        return "TRIAL";
    }

    /**
     * This label, like the robo one, carries a _LICENSE suffix that the other four lack.
     */
    public String describeFree(final FreeLicense license) {
        return "FREE_LICENSE";
    }

    public String describeNone(final NoLicense license) {
        return "NONE";
    }

    public String describeRoboLicense(RoboLicense license) {
        return "ROBO_LICENSE";
    }

    /**
     * The interface types every result as Object; callers wanting the label as a String must cast
     * it.
     */
    @Override
    public Object visitRoboLicense(final RoboLicense license) {
        return describeRoboLicense(license);
    }

    @Override
    public Object visitNone(final NoLicense license) {
        return describeNone(license);
    }

    @Override
    public Object visitFree(final FreeLicense license) {
        return describeFree(license);
    }

    @Override
    public Object visitTrial(final TrialLicense license) {
        return describeTrial(license);
    }

    @Override
    public Object visitAccountBased(final AccountBasedLicense license) {
        return describeAccountBased(license);
    }

    @Override
    public Object visitRegistered(final RegisteredLicense license) {
        return describeRegistered(license);
    }
}
