package app.veltavio.tosql;

/** A column of a SQL table that documents are written to: the field path it takes its value from, and its type. */
public abstract class ColumnSpecBase {

	private final String fieldPath;
	private final ColumnType type;

	protected ColumnSpecBase(String fieldPath, ColumnType type) {
		this.fieldPath = fieldPath;
		this.type = type;
	}

	public String getFieldPath() {
		return fieldPath;
	}

	public ColumnType getType() {
		return type;
	}

	/** The column for a field path, with the type's native name in the given format. */
	public static SqlColumnSpec of(String fieldPath, String columnName, ColumnType type, t3.veltavio.SqlFormat format) {
		return new SqlColumnSpec(fieldPath, type, columnName, type.getSqlType().toNativeSqlType(format, type), type.getSqlType().name());
	}
}
