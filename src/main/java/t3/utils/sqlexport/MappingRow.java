package t3.utils.sqlexport;

import app.veltavio.tosql.ColumnType;

/** A column of the target table, whose type cell can be given a custom type. */
public interface MappingRow {
    /**
     * MongoNameMapping returns the same object each call, so changes stick.
     */
    ColumnType cell();
}
