package t3.utils.mapping;

import java.util.List;

import t3.veltavio.SqlTable;

/** How a new dataset joins its parent: its table and the pairs of columns that must be equal. */
public record ImportSettings(SqlTable table, List<ColumnSelection> joins) {
}
