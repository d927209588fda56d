package t3.utils.shellconfig;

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
}
