package t3.veltavio;

import java.util.Objects;

/** A table (or view) of a SQL database, by schema and name; the schema may be null. */
public class SqlTable {

    private final String schema;
    private final String name;

    public SqlTable(String schema, String name) {
        this.schema = schema;
        this.name = name;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SqlTable t && Objects.equals(t.schema, schema) && Objects.equals(t.name, name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(schema, name);
    }

    @Override
    public String toString() {
        return schema == null ? name : schema + "." + name;
    }
}
