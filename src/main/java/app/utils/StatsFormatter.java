package app.utils;

import utils.document.DocumentRoot;

/**
 * Turns a statistics document into text for logs and views.
 */
public interface StatsFormatter {
    /**
     * Formats the whole document in one call and returns the outcome as a ParseResult.
     */
    ParseResult format(DocumentRoot stats);
}
