/*
 * Runs the configured shell executable with --version and waits up to ten seconds. It then takes
 * the first dotted three-part version from the combined output. A timeout or output without such a
 * number gives null.
 */
package t3.shell;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import t3.utils.connman.version.ShellVersionResult;
import t3.utils.shellconfig.MongoConfig;

/**
 * Asks a shell executable for its version ("--version").
 */
public final class ShellVersionFetcher {

    /**
     * Matches three dot-separated numbers plus any non-space suffix, for example "2.1.0-rc1" from
     * "shell 2.1.0-rc1 build".
     */
    private static final Pattern VERSION = Pattern.compile("\\d+\\.\\d+\\.\\d+\\S*");
    private static final int TIMEOUT_SECONDS = 10;

    private final MongoConfig config;

    private ShellVersionFetcher(MongoConfig config) {
        this.config = config;
    }

    public static ShellVersionFetcher forConfig(MongoConfig config) {
        return new ShellVersionFetcher(config);
    }

    /** The version the shell printed, or null when it printed none in time. */
    public ShellVersionResult fetch() throws IOException, InterruptedException {
        // Standard error is merged into standard output, so a version printed on either stream is
        // found by the single read below.
        Process p = new ProcessBuilder(config.getPath(), "--version").redirectErrorStream(true).start();
        try {
            if (!p.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                return null;
            }
            // The output is read only after the process has exited, and decoded as UTF-8.
            Matcher m = VERSION.matcher(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            return m.find() ? new ShellVersionResult(m.group()) : null;
        } finally {
            // Runs on every path, including timeout and interruption during waitFor, so a shell
            // still running is stopped.
            p.destroy();
        }
    }
}
