package t3.veltavio.column;

/** One value of a row, with the column it was read from. */
public record ColumnValue(ColumnSource column, Object value) {
}
