package t3.utils.datasets;

/** A pair of columns that joins a dataset to its parent: the parent's column and the dataset's own. */
public class JoiningColumns {

    private final String leftColumn;
    private final String rightColumn;

    /**
     * Order matters: saved as [left, right], and the first is read back as the parent's column.
     */
    public JoiningColumns(String leftColumn, String rightColumn) {
        this.leftColumn = leftColumn;
        this.rightColumn = rightColumn;
    }

    /** The parent dataset's column. */
    public String getLeftColumn() {
        return leftColumn;
    }

    /** This dataset's column. */
    public String getRightColumn() {
        return rightColumn;
    }
}
