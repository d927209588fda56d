/*
 * Column spec that adds a column name, a type name and a JSON type name to the field path and
 * ColumnType held by the base class. All three are fixed at construction, which only classes in
 * this package can call.
 */
package app.veltavio.tosql;

public class SqlColumnSpec extends ColumnSpecBase {

	private String columnName;
	private String typeName;
	private String jsonTypeName;

	SqlColumnSpec(String fieldPath, ColumnType type, String columnName, String typeName, String jsonTypeName) {
		super(fieldPath, type);
		this.columnName = columnName;
		this.typeName = typeName;
		this.jsonTypeName = jsonTypeName;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getJsonTypeName() {
		return jsonTypeName;
	}
}
