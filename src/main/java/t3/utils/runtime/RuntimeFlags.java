package t3.utils.runtime;

/** Switches of the running program that are set on its command line. */
public final class RuntimeFlags {

    private RuntimeFlags() {
    }

    /** Set with {@code -Dapp.flag.no_ai_client_setup=true}: the AI helper builds no client for its service. */
    public static boolean isClientSetupDisabled() {
        // True only when the system property is "true" in any case; unset or any other text gives
        // false.
        return Boolean.getBoolean("app.flag.no_ai_client_setup");
    }
}
