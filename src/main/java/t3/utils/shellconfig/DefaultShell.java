/*
 * Looks the shell up on the PATH at each getPath call and stores itself as the setting "path".
 */
package t3.utils.shellconfig;

import t3.utils.mongo.MongoSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The shell found on the PATH: "mongo" if there is one, else "mongosh".
 */
public class DefaultShell extends MongoConfig {

    @Override
    public String getPath() {
        String path = System.getenv("PATH");
        // Names form the outer loop, so mongo in any PATH folder beats mongosh in an earlier one.
        // With no PATH or no match, the bare "mongosh" is returned.
        for (String name : new String[] {"mongo", "mongosh"}) {
            for (String dir : path == null ? new String[0] : path.split(File.pathSeparator)) {
                Path exe = Path.of(dir, name);
                if (Files.isExecutable(exe)) {
                    return exe.toString();
                }
            }
        }
        return "mongosh";
    }

    @Override
    public String toSetting() {
        return "path";
    }

    @Override
    public MongoSource getSource() {
        return MongoSource.PATH;
    }
}
