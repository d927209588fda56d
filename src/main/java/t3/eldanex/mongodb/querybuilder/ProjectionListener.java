package t3.eldanex.mongodb.querybuilder;

/** Passes changes of the projection section on to the builder's projection consumer. */
class ProjectionListener implements ChangeListener {
    private final QueryBuilder builder;

    ProjectionListener(QueryBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void changed() {
        // Reports the new projection, then fits the builder to the section's new size.
        builder.notifyProjectionChanged();
        builder.resizeContent();
    }
}
