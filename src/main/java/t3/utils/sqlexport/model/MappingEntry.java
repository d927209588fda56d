package t3.utils.sqlexport.model;

/** One named entry of a mapping list (a database or schema to choose). */
public record MappingEntry(String name) {
    @Override
    public String toString() {
        // Shown as its bare name wherever it is turned into text.
        return name;
    }
}
