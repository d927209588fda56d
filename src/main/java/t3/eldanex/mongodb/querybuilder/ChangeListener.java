package t3.eldanex.mongodb.querybuilder;

/**
 * Told when the user changes a row of a query builder section.
 */
@FunctionalInterface
interface ChangeListener {
    /**
     * BuilderPanel calls this after laying out its root panel again.
     */
    void changed();
}
