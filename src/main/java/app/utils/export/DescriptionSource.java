package app.utils.export;

import org.eclipse.jface.viewers.StyledString;

/**
 * A source or target of an export shown to the user: a title, a location (a path of up to three
 * levels, e.g. "connection > database > collection"), a summary and whether it may be written.
 * Implementations give either the levels or the title, location and subtitle; the other view
 * falls back to them.
 */
public interface DescriptionSource {

    /**
     * describe and getLocation default to each other, as do getRoot and getTitle, and
     * getFirstLevel and getSubtitle. An implementation must override one method of each pair it
     * uses, or the call recurses until the stack overflows.
     */
    default String describe() {
        return getLocation();
    }

    default StyledString describeStyled() {
        String text = describe();
        // A null description shows as an empty string.
        return new StyledString(text == null ? "" : text);
    }

    default String getRoot() {
        return getTitle();
    }

    default String getFirstLevel() {
        return getSubtitle();
    }

    default String getSecondLevel() {
        return null;
    }

    default String getFirstLevelType() {
        return "database";
    }

    default String getSecondLevelType() {
        return "collection";
    }

    default String getTitle() {
        return getRoot();
    }

    default String getLocation() {
        return describe();
    }

    default String getSubtitle() {
        return getFirstLevel();
    }

    /** A one-line summary of what is read or written. */
    default String getSourceSummary() {
        return describe();
    }

    /** Why the source cannot be used, {@code null} when it can. */
    default String getErrorMessage() {
        return null;
    }

    default boolean isReadOnly() {
        return false;
    }
}
