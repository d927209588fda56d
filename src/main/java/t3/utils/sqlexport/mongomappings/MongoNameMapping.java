/*
 * Holds the editable column name and the column type of one mapped field. ExportItem creates it
 * with the dotted path turned into underscores and reads both back when it builds columns.
 */
package t3.utils.sqlexport.mongomappings;

import app.veltavio.tosql.ColumnType;
import app.veltavio.tosql.SqlType;

/** A field stored in a column: the column's name and type. */
public class MongoNameMapping extends MongoMapping {
    private String name;
    private final ColumnType type;

    public MongoNameMapping(MongoMappingSource source, String name, SqlType type) {
        super(source);
        this.name = name;
        // Wrapped once, so cell() always returns the same ColumnType and changes made through it
        // last.
        this.type = new ColumnType(type);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ColumnType cell() {
        return type;
    }
}
