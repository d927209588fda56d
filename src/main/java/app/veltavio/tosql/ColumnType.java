/*
 * Pairs a SqlType with an optional custom column type string, where an empty string means none is
 * set. The override methods are alternate names for the custom-string accessors. copy, toMap and
 * fromMap carry the same two values, and equals and hashCode both use them.
 */
package app.veltavio.tosql;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Representation of {@link SqlType} and the additional parametrization of the column type string.
 */
public class ColumnType {

	private SqlType sqlType;

	/**
	 * Custom column type string, which should be used for the target database.
	 */
	private String customString = "";

	public ColumnType(SqlType sqlType) {
		this.sqlType = sqlType;
	}

	public ColumnType(SqlType sqlType, String customString) {
		this(sqlType);
		this.customString = customString;
	}

	public boolean hasCustomString() {
		return !customString.isEmpty();
	}

	public SqlType getSqlType() {
		return sqlType;
	}

	public void setSqlType(SqlType sqlType) {
		this.sqlType = sqlType;
	}

	public String getCustomString() {
		return customString;
	}

	public void setCustomString(String customString) {
		this.customString = customString;
	}

	public void clearCustomString() {
		customString = "";
	}

	/** The kind of column, for the mapping table's type cell. */
	public SqlType dataType() {
		return sqlType;
	}

	public boolean isOverridden() {
		return hasCustomString();
	}

	public String overrideText() {
		return customString;
	}

	public void setOverride(String text) {
		setCustomString(text);
	}

	public void clearOverride() {
		clearCustomString();
	}

	public ColumnType copy() {
		return new ColumnType(sqlType, customString);
	}

	public Map toMap() {
		Map map = new HashMap<>();
		// The type is stored by enum name. fromMap reads it back with valueOf, so an unknown name
		// throws IllegalArgumentException.
		map.put("type", sqlType.name());
		map.put("customString", customString);
		return map;
	}

	public static ColumnType fromMap(Map map) {
		SqlType sqlType = SqlType.valueOf((String) map.get("type"));
		String customString = (String) map.get("customString");

		return new ColumnType(sqlType, customString);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ColumnType))
			return false;

		ColumnType other = (ColumnType) obj;
		// Example: the same SqlType with "" on one side and "TEXT" on the other is not equal,
		// because the custom strings differ.
		return sqlType.equals(other.sqlType) && customString.equals(other.customString);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal instances share a hash code.
		return Objects.hash(sqlType, customString);
	}
}
