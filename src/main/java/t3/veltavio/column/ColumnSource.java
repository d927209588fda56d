package t3.veltavio.column;

import t3.veltavio.types.NativeSqlType;

/** A column of a result: its name and SQL type. */
public record ColumnSource(String name, String typeName, int jdbcType) implements NativeSqlType {
}
