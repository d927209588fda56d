package t3.eldanex.mongodb.querybuilder;

/** Passes changes of the query section on to the builder's query consumer. */
class QueryListener implements ChangeListener {
    private final QueryBuilder builder;

    QueryListener(QueryBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void changed() {
        // The query consumer is told first, and the content is resized after it.
        builder.notifyQueryChanged();
        // A change can add or remove rows, so the content is refitted each time.
        builder.resizeContent();
    }
}
