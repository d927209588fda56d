package app.utils;

/**
 * The editions the program is built as. The running one is named by {@code -Dapp.edition}
 * (a constant's name); without it the program runs as {@link #STANDARD}.
 */
public enum Edition {
    STANDARD,
    /** The reduced edition, without the program's own online services. */
    ROBO;

    public static Edition current() {
        String name = System.getProperty("app.edition");
        for (Edition e : values()) {
            if (e.name().equalsIgnoreCase(name)) {
                return e;
            }
        }
        return STANDARD;
    }

    /** True when this is the edition that runs. */
    public boolean isEnabled() {
        return current() == this;
    }
}
