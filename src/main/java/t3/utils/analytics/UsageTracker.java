/*
 * Writes one debug-level tinylog line per feature use; callers reach it only through INSTANCE,
 * since the constructor is private, and each method just formats its arguments into a fixed
 * message.
 */
package t3.utils.analytics;

import org.pmw.tinylog.Logger;

import t3.utils.bookmarks.model.saved.BookmarkSource;
import t3.utils.bookmarks.model.saved.BookmarkTrigger;

/** Notes in the program's log what features are used; nothing leaves the computer. */
public final class UsageTracker {

    public static final UsageTracker INSTANCE = new UsageTracker();

    /**
     * The message ends with " of a task" only when fromTask is true, e.g. (X, "Run", true) logs: X
     * run through "Run" of a task.
     */
    public void logRunTaskUnits(Object taskType, String action, boolean fromTask) {
        Logger.debug("{} run through \"{}\"{}", taskType, action, fromTask ? " of a task" : "");
    }

    private UsageTracker() {
    }

    public void logAiHelperSettingsOpened(Object context) {
        Logger.debug("AI helper settings opened from {}", context);
    }

    public void logCreateNewSharedFolder() {
        Logger.debug("Shared folder creation started");
    }

    public void logBookmarkApplied(BookmarkSource source, BookmarkTrigger trigger) {
        Logger.debug("Saved query applied from {} by {}", source, trigger);
    }

    public void logInAppRegistrationBrowserLaunch() {
        Logger.debug("Browser opened for signing in");
    }
}
