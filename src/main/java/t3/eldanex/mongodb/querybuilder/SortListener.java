package t3.eldanex.mongodb.querybuilder;

/** Passes changes of the sort section on to the builder's sort consumer. */
class SortListener implements ChangeListener {
    private final QueryBuilder builder;

    SortListener(QueryBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void changed() {
        builder.notifySortChanged();
        // A change can add or remove rows, so the content is refitted each time.
        builder.resizeContent();
    }
}
