package t3.utils.shellconfig;

/**
 * Which MongoDB shell executable IntelliShell runs.
 */
public abstract class MongoConfig {

    /** The executable to run: a path, or a bare name looked up on the PATH. */
    public abstract String getPath();

    /** The setting value that {@link MongoConfigRegistry#parse(String)} reads back. */
    public abstract String toSetting();
}
