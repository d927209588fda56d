package t3.utils.shellconfig;

import t3.utils.mongo.MongoSource;

/**
 * Which MongoDB shell executable IntelliShell runs.
 */
public abstract class MongoConfig {

    /** The executable to run: a path, or a bare name looked up on the PATH. */
    public abstract String getPath();

    /** The setting value that {@link MongoConfigRegistry#parse(String)} reads back. */
    public abstract String toSetting();

    /** Where this shell comes from. */
    public abstract MongoSource getSource();

    /** The setting under which the configuration of the source's shell is kept. */
    public static String keyFor(MongoSource source) {
        // One key per source, so each source keeps its own configuration.
        return "mongo.config." + source.getPropertiesKey();
    }

    public String getKey() {
        return keyFor(getSource());
    }

    /** The setting value; the same as {@link #toSetting()}. */
    public String toPropertyValue() {
        // Two names for one value; both must agree for parse to read it back.
        return toSetting();
    }
}
