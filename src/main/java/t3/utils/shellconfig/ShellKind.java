package t3.utils.shellconfig;

/**
 * The MongoDB shells that can come bundled with the program, by executable name.
 */
public enum ShellKind {
    /** The current shell, mongosh. */
    VSH("mongosh"),
    /** The legacy shell "mongo" of MongoDB 5.0. */
    V50("mongo");

    private final String executable;

    /**
     * The constant names are saved in settings as "bundled:" and the name.
     */
    ShellKind(String executable) {
        this.executable = executable;
    }

    /**
     * The file name looked up in the bundled shells folder.
     */
    public String getExecutable() {
        return executable;
    }
}
