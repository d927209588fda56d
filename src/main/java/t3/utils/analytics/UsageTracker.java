package t3.utils.analytics;

import org.pmw.tinylog.Logger;

import t3.utils.bookmarks.model.saved.BookmarkSource;
import t3.utils.bookmarks.model.saved.BookmarkTrigger;

/** Notes in the program's log what features are used; nothing leaves the computer. */
public final class UsageTracker {

    public static final UsageTracker INSTANCE = new UsageTracker();

    private UsageTracker() {
    }

    public void logCreateNewSharedFolder() {
        Logger.debug("Shared folder creation started");
    }

    public void logBookmarkApplied(BookmarkSource source, BookmarkTrigger trigger) {
        Logger.debug("Saved query applied from {} by {}", source, trigger);
    }
}
