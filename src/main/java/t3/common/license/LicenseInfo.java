package t3.common.license;

/**
 * A licence of the program as it is known on this machine: its kind (the subclasses), edition and
 * {@link LicenseStatus}. Licences are only made from the local store or the licence server, and
 * every one of them passes {@link LicenseManager#loadLicense(String)} first.
 */
public abstract class LicenseInfo {

    /** An edition of the program, by its name. */
    public record Edition(String name) {
        /**
         * Shown as the bare name.
         */
        public String displayString() {
            return name;
        }
    }

    private final Edition edition;
    private final LicenseStatus status;

    protected LicenseInfo(Edition edition, LicenseStatus status) {
        this.edition = edition;
        this.status = status;
    }

    public Edition getEdition() {
        return edition;
    }

    public LicenseStatus getStatus() {
        return status;
    }

    /** Whether this is the "no licence" state rather than a licence. */
    public boolean isNone() {
        // The base answers false to every kind flag; subclasses override the ones that apply.
        return false;
    }

    public boolean isTrial() {
        return false;
    }

    /** A trial that is not tied to a paid licence. */
    public boolean isFreeTrial() {
        return false;
    }

    /** A commercial licence that was paid for. */
    public boolean isPaid() {
        return false;
    }

    /** Whether the program needs a purchased licence once this one ends. */
    public boolean isPurchaseRequired() {
        // Follows isPaid, so NoLicense and a trial both require a purchase.
        return !isPaid();
    }

    /** The licence's kind, as a user reads it. */
    public abstract String getTypeName();

    @Override
    public String toString() {
        // For NoLicense this reads "No license (None): Not installed or expired".
        return getTypeName() + " (" + edition.displayString() + "): " + status.describe();
    }
}
