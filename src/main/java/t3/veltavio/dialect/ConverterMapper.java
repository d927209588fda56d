package t3.veltavio.dialect;

import t3.veltavio.column.ColumnSource;

/**
 * Chooses the ColumnHandler for a column source, and can be written as a lambda.
 */
@FunctionalInterface
interface ConverterMapper {
   ColumnHandler map(ColumnSource column);
}
