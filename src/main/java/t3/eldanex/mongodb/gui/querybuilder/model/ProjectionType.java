package t3.eldanex.mongodb.gui.querybuilder.model;

/**
 * What a projection row does with its field.
 */
public enum ProjectionType {
    /**
     * The type combo lists these in declaration order and maps a selection back by ordinal, so
     * keep that order.
     */
    INCLUDE("Include"),
    EXCLUDE("Exclude"),
    SLICE("Slice"),
    CUSTOM("Custom");

    private final String label;

    ProjectionType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
