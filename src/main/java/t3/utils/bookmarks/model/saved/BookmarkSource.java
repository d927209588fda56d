package t3.utils.bookmarks.model.saved;

/** Where a saved query was applied from. */
public enum BookmarkSource {
    /**
     * The only value, so its name() and valueOf string are fixed by it.
     */
    SQL_TAB
}
