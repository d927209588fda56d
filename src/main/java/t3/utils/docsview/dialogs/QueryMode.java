package t3.utils.docsview.dialogs;

/**
 * Scope of a search: the documents matching the query, all documents or the selection.
 */
public enum QueryMode {SEARCH_QUERY, ALL, SELECTION}
