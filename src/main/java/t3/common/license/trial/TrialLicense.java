/*
 * A trial of an edition that always answers isTrial with true and carries its length in days. It
 * reports a free trial only when it was constructed with free set.
 */
package t3.common.license.trial;

import t3.common.license.LicenseInfo;
import t3.common.license.LicenseStatus;

/**
 * A time-limited trial of an edition.
 */
public class TrialLicense extends LicenseInfo {

    private final int trialDays;
    /**
     * This is what isFreeTrial returns; it does not depend on trialDays.
     */
    private final boolean free;

    public TrialLicense(Edition edition, LicenseStatus status, int trialDays, boolean free) {
        super(edition, status);
        this.trialDays = trialDays;
        this.free = free;
    }

    public int getTrialDays() {
        return trialDays;
    }

    @Override
    public boolean isTrial() {
        return true;
    }

    @Override
    public boolean isFreeTrial() {
        return free;
    }

    @Override
    public String getTypeName() {
        return "Trial";
    }
}
