package t3.utils.connman.version;

/**
 * A MongoDB server release given by major and minor number, for feature checks.
 */
public final class ServerVersion extends Version {

    private ServerVersion(int major, int minor) {
        super(major, minor, 0);
    }

    public static ServerVersion of(int major, int minor) {
        return new ServerVersion(major, minor);
    }
}
