package t3.utils.connman.version;

/**
 * A MongoDB server release given by major and minor number, for feature checks.
 */
public final class ServerVersion extends Version {

    private ServerVersion(int major, int minor, int patch) {
        super(major, minor, patch);
    }

    /**
     * The patch is 0, so of(6, 0) equals Version.of(6, 0, 0) and sorts below 6.0.1.
     */
    public static ServerVersion of(int major, int minor) {
        return new ServerVersion(major, minor, 0);
    }

    /**
     * Same result as of.
     */
    public static ServerVersion fromMajorMinor(int major, int minor) {
        return of(major, minor);
    }

    public static ServerVersion fromMajorMinorPatch(int major, int minor, int patch) {
        return new ServerVersion(major, minor, patch);
    }
}
