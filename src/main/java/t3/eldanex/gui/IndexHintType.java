package t3.eldanex.gui;

/** The kinds of index hint: a collection scan, an index by name, an index by its key spec. */
enum IndexHintType {
    COLLECTION_SCAN,
    INDEX_NAME,
    INDEX_SPEC_DOC
}
