package t3.eldanex.gui.schemamapping;

import java.util.List;

import org.apache.commons.math3.util.Pair;

import t3.utils.mapping.ColumnSelection;
import t3.utils.mapping.ImportSettings;
import t3.veltavio.SqlTable;

/** The table chosen for a new dataset and the join column pairs; valid when each pair has both columns. */
class SourceSelection {
    private final SqlTable table;
    private final List<ColumnSelection> fields;
    private final boolean joined;

    SourceSelection(SqlTable table, List<ColumnSelection> fields, boolean joined) {
        this.table = table;
        // The list is kept as passed; SourceComposite passes a copy.
        this.fields = fields;
        this.joined = joined;
    }

    SqlTable getTable() {
        return table;
    }

    List<ColumnSelection> getFields() {
        return fields;
    }

    boolean isValid() {
        return getError() == null;
    }

    /** Title and text of what is wrong, null when nothing is. */
    Pair<String, String> getError() {
        // Only the first problem is reported: table first, then a missing join, then an incomplete
        // pair.
        if (table == null) {
            return new Pair<>("No table", "Please choose a table.");
        }
        // An unjoined selection may have no pairs; a joined one needs at least one.
        if (joined && fields.isEmpty()) {
            return new Pair<>("No join", "Please add the columns the table is joined on.");
        }
        // Any pairs there are must be complete, joined or not.
        if (fields.stream().anyMatch(f -> f.getParentColumn() == null || f.getBasePath() == null)) {
            return new Pair<>("Incomplete join", "Please choose both columns of each join pair.");
        }
        return null;
    }

    /**
     * Validity is not checked here.
     */
    ImportSettings getImportSettings() {
        return new ImportSettings(table, fields);
    }
}
