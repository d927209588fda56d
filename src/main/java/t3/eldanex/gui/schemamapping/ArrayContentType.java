package t3.eldanex.gui.schemamapping;

/** What the elements of an array field are. */
enum ArrayContentType {
    /**
     * Only two kinds; each carries the text its choice is shown with.
     */
    OBJECT_WITH_AUTO_FIELDS("Documents with a field for each column"), SINGLE_OBJECT("One embedded document");

    private final String description;

    ArrayContentType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
