package t3.veltavio.dialect;

import t3.veltavio.column.ColumnValue;

/** Reads one column's value into the form the program keeps. */
interface ColumnHandler {
   Object read(ColumnValue value);
}
