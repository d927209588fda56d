package app.veltavio.tosql;

import java.sql.Types;

import t3.veltavio.SqlFormat;
import utils.document.FieldType;

/**
 * The kinds of SQL column that document values are written to. The native type of each depends on
 * the server's format ({@link #toNativeSqlType(SqlFormat)}).
 */
public enum SqlType {
	TEXT, BOOLEAN, BINARY, SHORT_BINARY, TIMESTAMP, DOUBLE, INTEGER, BIGINT, JSON;

	public Object accept(JsonTypeVisitor visitor) {
		// TEXT, and any constant added without its own case, falls to visitText.
		switch (this) {
			case BOOLEAN: return visitor.visitBoolean();
			case BINARY: return visitor.visitBinary();
			case SHORT_BINARY: return visitor.visitShortBinary();
			case TIMESTAMP: return visitor.visitTimestamp();
			case DOUBLE: return visitor.visitDouble();
			case INTEGER: return visitor.visitInteger();
			case BIGINT: return visitor.visitBigint();
			case JSON: return visitor.visitJson();
			default: return visitor.visitText();
		}
	}

	public SqlTypeDefinition getDefinition(SqlFormat format) {
		// The cast holds only while every visit method of the mapper returns a SqlTypeDefinition.
		return (SqlTypeDefinition) accept(mapper(format));
	}

	/** The type mapping of the format: the standard one with the names each server differs in. */
	private SqlTypeMapper mapper(SqlFormat format) {
		// PostgreSQL and MariaDB are tested before isSqlServer. A null format, or any format not
		// listed, gets the plain mapping. Each subclass overrides only the names that differ; the
		// rest come from SqlTypeMapper.
		if (format == SqlFormat.POSTGRESQL) {
			return new SqlTypeMapper(this) {
				public SqlTypeDefinition getDoubleType() { return new SqlTypeDefinition(sqlType, "DOUBLE PRECISION"); }
				public SqlTypeDefinition getBinaryType() { return new SqlTypeDefinition(sqlType, "BYTEA"); }
				public SqlTypeDefinition getShortBinaryType() { return new SqlTypeDefinition(sqlType, "BYTEA"); }
			};
		}
		if (format == SqlFormat.MARIADB) {
			return new SqlTypeMapper(this) {
				public SqlTypeDefinition getTextType() { return new SqlTypeDefinition(sqlType, "LONGTEXT"); }
				// The column is written as LONGTEXT, but the display text marks it as JSON.
				public SqlTypeDefinition getJsonType() { return new SqlTypeDefinition(sqlType, "LONGTEXT", "LONGTEXT (JSON)"); }
				public SqlTypeDefinition getTimestampType() { return new SqlTypeDefinition(sqlType, "DATETIME(3)"); }
			};
		}
		if (format != null && format.isSqlServer()) {
			return new SqlTypeMapper(this) {
				public SqlTypeDefinition getTextType() { return new SqlTypeDefinition(sqlType, "NVARCHAR(MAX)"); }
				public SqlTypeDefinition getJsonType() { return new SqlTypeDefinition(sqlType, "NVARCHAR(MAX)", "NVARCHAR(MAX) (JSON)"); }
				public SqlTypeDefinition getBooleanType() { return new SqlTypeDefinition(sqlType, "BIT"); }
				public SqlTypeDefinition getDoubleType() { return new SqlTypeDefinition(sqlType, "FLOAT"); }
				public SqlTypeDefinition getTimestampType() { return new SqlTypeDefinition(sqlType, "DATETIME2"); }
			};
		}
		return new SqlTypeMapper(this);
	}

	public String toNativeSqlType(SqlFormat format) {
		return getDefinition(format).getTypeString();
	}

	/** The column type's custom string when it has one, else the native type. */
	public String toNativeSqlType(SqlFormat format, ColumnType columnType) {
		// With no custom string, or a null column type, the format's native name is used.
		return columnType != null && columnType.hasCustomString() ? columnType.getCustomString() : toNativeSqlType(format);
	}

	public String toNativeDisplayString(SqlFormat format) {
		return getDefinition(format).getDisplayString();
	}

	public String toNativeDisplayString(SqlFormat format, ColumnType columnType) {
		return columnType != null && columnType.hasCustomString() ? columnType.getCustomString() : toNativeDisplayString(format);
	}

	/** The kind of a JDBC type code, for columns read from a SQL server. */
	public static SqlType byCode(int jdbcType) {
		// Only BOOLEAN, INTEGER, BIGINT, DOUBLE, TIMESTAMP, BINARY or TEXT come back from this
		// switch; SHORT_BINARY and JSON never do. Codes not listed, such as VARCHAR or CLOB, give
		// TEXT.
		switch (jdbcType) {
			case Types.BIT: case Types.BOOLEAN: return BOOLEAN;
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return INTEGER;
			case Types.BIGINT: return BIGINT;
			// DECIMAL and NUMERIC are read as DOUBLE as well.
			case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC: return DOUBLE;
			case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return TIMESTAMP;
			case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return BINARY;
			default: return TEXT;
		}
	}

	/** The column kind that holds values of a document field type; documents and arrays are stored as JSON. */
	public static SqlType getRecommendedSqlTypeForFieldType(FieldType type) {
		// Switching on a null type throws NullPointerException, so type must not be null.
		switch (type) {
			case BOOLEAN: return BOOLEAN;
			case NUMBER: case NUMBER_DECIMAL: return DOUBLE;
			case NUMBER_INT: return INTEGER;
			case NUMBER_LONG: return BIGINT;
			case DATE: case TIMESTAMP: return TIMESTAMP;
			case OBJECT_ID: return SHORT_BINARY;
			case BINARY: return BINARY;
			case STRING: case SYMBOL: case CODE: case REGEX: return TEXT;
			// Field types not listed, such as documents and arrays, are stored as JSON.
			default: return JSON;
		}
	}
}
