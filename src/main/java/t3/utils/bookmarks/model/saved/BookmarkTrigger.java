package t3.utils.bookmarks.model.saved;

/** How a saved query was applied. */
public enum BookmarkTrigger {
    /**
     * The only value, so its name() and valueOf string are fixed by it.
     */
    LOAD_QUERY_BUTTON
}
