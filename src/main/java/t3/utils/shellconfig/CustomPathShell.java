/*
 * Holds a shell path the user chose, stored as the setting "custom:" plus the path, such as
 * custom:/opt/bin/mongosh, which MongoConfigRegistry.parse reads back.
 */
package t3.utils.shellconfig;

import t3.utils.mongo.MongoSource;

/**
 * A shell executable the user picked.
 */
public class CustomPathShell extends MongoConfig {

    private final String path;

    CustomPathShell(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String toSetting() {
        return "custom:" + path;
    }

    @Override
    public MongoSource getSource() {
        return MongoSource.CUSTOM;
    }
}
