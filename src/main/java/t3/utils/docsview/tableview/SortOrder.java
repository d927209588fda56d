package t3.utils.docsview.tableview;

/** How a list of names is ordered: as given, or alphabetically up or down. */
public enum SortOrder {
    /**
     * Natural is declared first, so its ordinal is 0.
     */
    Natural, Ascending, Descending
}
