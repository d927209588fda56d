package t3.utils.mapping;

/** One field of the target document: the column its value comes from and the field's name. */
public class QueryMode {

    /**
     * Fixed at construction; only the field name can change.
     */
    private final String column;
    private String name;

    public QueryMode(String column, String name) {
        this.column = column;
        this.name = name;
    }

    public String getColumn() {
        return column;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
