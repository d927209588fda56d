package t3.common.license.account;

import java.time.Clock;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import t3.common.license.LicenseInfo;
import t3.common.license.LicenseStatus;

/**
 * A licence that the licence server grants to a signed-in account, valid until its end date.
 */
public class AccountBasedLicense extends LicenseInfo {

    private final LocalDate endDate;
    private final boolean paid;
    private final boolean renewable;

    public AccountBasedLicense(Edition edition, LicenseStatus status, LocalDate endDate, boolean paid,
            boolean renewable) {
        super(edition, status);
        this.endDate = endDate;
        this.paid = paid;
        // renewable is only reported; it does not take part in isPaid or the purchase check.
        this.renewable = renewable;
    }

    /** Days until the end date on the given clock; negative once it has passed. */
    public int daysRemaining(Clock clock) {
        // The clock is passed in so that the date can be fixed: today the 10th and an end on the
        // 15th gives 5, and an end date of today gives 0.
        return (int) ChronoUnit.DAYS.between(LocalDate.now(clock), endDate);
    }

    public boolean isRenewable() {
        return renewable;
    }

    @Override
    public boolean isPaid() {
        return paid;
    }

    @Override
    public String getTypeName() {
        return "Account license";
    }
}
