/*
 * A paid licence of an edition with a status and an expiry date; isPaid always answers true, and
 * the licence counts as expired only once today's date has passed the expiry date.
 */
package t3.common.license.registered;

import java.time.LocalDate;

import t3.common.license.LicenseInfo;
import t3.common.license.LicenseStatus;

/**
 * A legacy licence key registered to a person, valid until its expiry date.
 */
public class RegisteredLicense extends LicenseInfo {

    private final LocalDate expiryDate;

    public RegisteredLicense(Edition edition, LicenseStatus status, LocalDate expiryDate) {
        super(edition, status);
        this.expiryDate = expiryDate;
    }

    /**
     * On the expiry day itself this is false. A licence expiring on day d reads as expired from
     * day d+1. "Today" is the system clock's date in the default time zone.
     */
    public boolean isExpired() {
        return expiryDate.isBefore(LocalDate.now());
    }

    public LocalDate getExpiryDate() {
        return expiryDate;
    }

    @Override
    public boolean isPaid() {
        return true;
    }

    @Override
    public String getTypeName() {
        return "Legacy license";
    }
}
