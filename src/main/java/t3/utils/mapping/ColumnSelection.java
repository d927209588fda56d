package t3.utils.mapping;

/** One pair of join columns: a column of the parent dataset and the column of the new dataset that equals it. */
public class ColumnSelection {

    private String parentColumn;
    /**
     * Read and written through getBasePath and setBasePath.
     */
    private String column;

    /**
     * Neither argument is checked; either may be null.
     */
    public ColumnSelection(String parentColumn, String column) {
        this.parentColumn = parentColumn;
        this.column = column;
    }

    public String getParentColumn() {
        return parentColumn;
    }

    public void setParentColumn(String parentColumn) {
        this.parentColumn = parentColumn;
    }

    /** The new dataset's column, null until one is chosen. */
    public String getBasePath() {
        return column;
    }

    public void setBasePath(String column) {
        this.column = column;
    }
}
