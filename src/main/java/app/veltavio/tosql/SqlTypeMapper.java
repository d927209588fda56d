/*
 * Maps each JSON type category to a SqlTypeDefinition for one fixed SqlType. Each visit method
 * delegates to its matching getter, which builds a new definition on every call, and the result
 * comes back as Object for the caller to cast. Text and JSON share the same VARCHAR(32000) column
 * type.
 */
package app.veltavio.tosql;

/**
 * Standardized mapping of JSON types to SQL type definitions.
 */
class SqlTypeMapper implements JsonTypeVisitor {

	/**
	 * Passed into every definition this mapper builds.
	 */
	final SqlType sqlType;

	SqlTypeMapper(SqlType sqlType) {
		this.sqlType = sqlType;
	}

	public SqlTypeDefinition getTextType() {
		return new SqlTypeDefinition(sqlType, "VARCHAR(32000)");
	}

	public SqlTypeDefinition getBooleanType() {
		return new SqlTypeDefinition(sqlType, "BOOLEAN");
	}

	public SqlTypeDefinition getBinaryType() {
		return new SqlTypeDefinition(sqlType, "VARBINARY(4000)");
	}

	public SqlTypeDefinition getShortBinaryType() {
		// The same binary column type as getBinaryType, but capped at 12 bytes instead of 4000.
		return new SqlTypeDefinition(sqlType, "VARBINARY(12)");
	}

	public SqlTypeDefinition getTimestampType() {
		return new SqlTypeDefinition(sqlType, "TIMESTAMP");
	}

	public SqlTypeDefinition getDoubleType() {
		return new SqlTypeDefinition(sqlType, "DOUBLE");
	}

	public SqlTypeDefinition getIntegerType() {
		return new SqlTypeDefinition(sqlType, "INTEGER");
	}

	public SqlTypeDefinition getJsonType() {
		// Same column type as text. The third argument adds a display string that marks the column
		// as JSON.
		return new SqlTypeDefinition(sqlType, "VARCHAR(32000)", "VARCHAR(32000) (JSON)");
	}

	public SqlTypeDefinition getBigintType() {
		return new SqlTypeDefinition(sqlType, "BIGINT");
	}

	@Override
	public Object visitBigint() {
		return getBigintType();
	}

	@Override
	public Object visitJson() {
		return getJsonType();
	}

	@Override
	public Object visitInteger() {
		return getIntegerType();
	}

	@Override
	public Object visitDouble() {
		return getDoubleType();
	}

	@Override
	public Object visitTimestamp() {
		return getTimestampType();
	}

	@Override
	public Object visitShortBinary() {
		return getShortBinaryType();
	}

	@Override
	public Object visitBinary() {
		return getBinaryType();
	}

	@Override
	public Object visitBoolean() {
		return getBooleanType();
	}

	@Override
	public Object visitText() {
		return getTextType();
	}
}
