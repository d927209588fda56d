package app.utils;

/** What a tab's content offers of the commands that act on it; each is offered unless it says no. */
public interface TabContent {

    /**
     * Every default is true, so content overrides only the commands it refuses.
     */
    default boolean canSave() {
        return true;
    }

    default boolean canClose() {
        return true;
    }

    default boolean isSearchable() {
        return true;
    }

    default boolean isRefreshable() {
        return true;
    }
}
