package t3.common.license;

/**
 * Whether a licence lets the program run, and if not, why: its {@link State}.
 */
public final class LicenseStatus {

    /** The states a licence can be in; only {@link #VALID} lets the program run. */
    public enum State {
        VALID,
        /** Not installed, or past its end date. */
        LICENSE_EXPIRED,
        /** The licence server has not confirmed the licence for too long. */
        USAGE_TOKEN_EXPIRED,
        MACHINE_LIMIT_REACHED,
        NO_SEAT,
        DISABLED_BY_USER,
        USAGE_DENIED_UNKNOWN_REASON,
        DEPRECATED_LICENSE_TYPE
    }

    /**
     * Shared instance; LicenseStatus has no equals, so compare with isValid or getState, not ==.
     */
    public static final LicenseStatus VALID = new LicenseStatus(State.VALID);

    private final State state;

    public LicenseStatus(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public boolean isValid() {
        return state == State.VALID;
    }

    public boolean isInvalid() {
        // Every state but VALID counts, including LICENSE_EXPIRED.
        return !isValid();
    }

    public boolean isExpired() {
        return state == State.LICENSE_EXPIRED;
    }

    public boolean isLimitReached() {
        return state == State.MACHINE_LIMIT_REACHED;
    }

    public boolean isUnsupported() {
        return state == State.DEPRECATED_LICENSE_TYPE;
    }

    /** The state in words, as the licence list shows it. */
    public String describe() {
        // USAGE_DENIED_UNKNOWN_REASON has no case and falls to the default, as would any state
        // added later.
        switch (state) {
            case VALID:
                return "Active";
            case LICENSE_EXPIRED:
                return "Not installed or expired";
            case USAGE_TOKEN_EXPIRED:
                return "License info out of date";
            case MACHINE_LIMIT_REACHED:
                return "Machine limit reached";
            case NO_SEAT:
                return "No seat assigned";
            case DISABLED_BY_USER:
                return "Disabled";
            case DEPRECATED_LICENSE_TYPE:
                return "License type no longer supported";
            default:
                return "Usage denied";
        }
    }

    @Override
    public String toString() {
        // The enum name; describe gives the text for the user.
        return state.name();
    }
}
