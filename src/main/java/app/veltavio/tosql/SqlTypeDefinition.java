package app.veltavio.tosql;

/** A SQL type as written in a column definition, and the text shown for it. */
public class SqlTypeDefinition {

	private final SqlType sqlType;
	private final String typeString;
	private final String displayString;

	public SqlTypeDefinition(SqlType sqlType, String typeString) {
		// The display text is the same as the written type.
		this(sqlType, typeString, typeString);
	}

	public SqlTypeDefinition(SqlType sqlType, String typeString, String displayString) {
		this.sqlType = sqlType;
		this.typeString = typeString;
		this.displayString = displayString;
	}

	public SqlType getSqlType() {
		return sqlType;
	}

	public String getTypeString() {
		return typeString;
	}

	public String getDisplayString() {
		return displayString;
	}
}
