package t3.eldanex.gui.aggregation;

/** Entries of the template list that name no template: an empty specification, or code of the user's own. */
enum TemplateMarker {
    EMPTY("(empty)"),
    CUSTOM("(custom code)");

    private final String label;

    TemplateMarker(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        // The list shows this label for the entry.
        return label;
    }
}
