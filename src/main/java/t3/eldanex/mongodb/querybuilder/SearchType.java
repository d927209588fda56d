package t3.eldanex.mongodb.querybuilder;

/** The kinds of text search a text condition runs. */
enum SearchType {
    /** $text over the collection's text index. */
    TEXT_INDEX_SEARCH
}
