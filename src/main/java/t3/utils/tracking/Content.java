package t3.utils.tracking;

import org.pmw.tinylog.Logger;

/**
 * Notes in the local usage log what the user runs, when usage tracking is turned on
 * ({@link UsageTracking}); nothing leaves the computer.
 */
public final class Content {

    public static final Content INSTANCE = new Content();

    private Content() {
    }

    public void logExecutedInputToStageInMapReduceScreen(String stage, boolean retainTabs, String namespace) {
        log("map-reduce sample input", stage, retainTabs, namespace);
    }

    public void logExecutedOutputFromStageInMapReduceScreen(String stage, boolean retainTabs, String namespace) {
        log("map-reduce sample output", stage, retainTabs, namespace);
    }

    private static void log(String what, String stage, boolean retainTabs, String namespace) {
        if (UsageTracking.isEnabled()) {
            Logger.info("Usage: {} of {} on {} (retain tabs: {})", what, stage, namespace, retainTabs);
        }
    }
}
