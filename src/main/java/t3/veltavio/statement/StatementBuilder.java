package t3.veltavio.statement;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import t3.veltavio.SqlFormat;
import t3.veltavio.SqlTable;

/**
 * Writes the SQL the program sends, quoting names for the server's format. Values never go into
 * the text: statements that take values have a {@code ?} for each.
 */
public class StatementBuilder {

    protected final SqlFormat format;

    public StatementBuilder(SqlFormat format) {
        this.format = format;
    }

    /**
     * An embedded quote character is doubled, for example a"b becomes "a""b" and, for MariaDB, a`b
     * becomes `a``b`.
     */
    public String quoteIdentifier(String name) {
        if (format == SqlFormat.MARIADB) {
            return "`" + name.replace("`", "``") + "`";
        }
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public String tableName(SqlTable table) {
        // With no schema, only the name is written, and the server resolves it against its current
        // schema.
        return table.getSchema() == null ? quoteIdentifier(table.getName())
                : quoteIdentifier(table.getSchema()) + "." + quoteIdentifier(table.getName());
    }

    public String selectAll(SqlTable table) {
        return "SELECT * FROM " + tableName(table);
    }

    /** The rows of the table whose columns equal the parameters, one {@code ?} for each column. */
    public String selectWhere(SqlTable table, List<String> columns) {
        // Parameters must be bound in the order of columns.
        return selectAll(table) + " WHERE " + columns.stream().map(c -> quoteIdentifier(c) + " = ?").collect(Collectors.joining(" AND "));
    }

    /**
     * The types list runs parallel to columns and must be at least as long. Type text goes in as
     * written, without quoting.
     */
    public String createTable(SqlTable table, List<String> columns, List<String> types) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName(table)).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(quoteIdentifier(columns.get(i))).append(' ').append(types.get(i));
        }
        return sql.append(')').toString();
    }

    public String insert(SqlTable table, List<String> columns) {
        // One ? per column, for example three columns give VALUES (?, ?, ?).
        return "INSERT INTO " + tableName(table) + " (" + columns.stream().map(this::quoteIdentifier).collect(Collectors.joining(", "))
                + ") VALUES (" + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
    }
}
