package t3.utils.connman;

import java.time.ZonedDateTime;

import org.pmw.tinylog.Logger;

/**
 * Writes what was done with a connection to the program's log, when usage tracking is on.
 */
final class ConnectionUsageLogger {

    /**
     * Only static use.
     */
    private ConnectionUsageLogger() {
    }

    /**
     * Prints success as "done" or "failed". The time is printed as ZonedDateTime's text.
     */
    static void log(ZonedDateTime time, String area, String connectionName, String action, boolean success) {
        Logger.info("usage {} [{}] {}: {} ({})", time, area, connectionName, action, success ? "done" : "failed");
    }
}
