/*
 * Wraps one JDBC connection together with the dialect's statement builder supplier and instant
 * converter. For MariaDB and Sybase the JDBC catalog plays the part of a schema, so useSchema and
 * every metadata call pick catalog or schema arguments through schemasAreCatalogs. The current
 * schema is read from the connection on first need and cached in schema, which columns and tables
 * use. A query returns a ResultCursor that owns its statement, a batch runs in one transaction,
 * and close closes the connection and then any resources registered with onClose.
 */
package t3.veltavio.dialect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.veltavio.SqlExecutionException;
import t3.veltavio.SqlFormat;
import t3.veltavio.SqlTable;
import t3.veltavio.column.ColumnSource;
import t3.veltavio.connection.ConnectionConfig;
import t3.veltavio.statement.StatementBuilder;

/**
 * An open JDBC session to one SQL database: metadata (schemas, tables, columns, keys), queries and
 * updates. Values always go in as statement parameters.
 */
public class SqlDatabase implements AutoCloseable {

   protected final ConnectionConfig connectionConfig;
   protected final Connection connection;
   private final Supplier<StatementBuilder> statementBuilder;
   private final InstantConverter converter;
   /**
    * Extra resources closed after the connection, in the order they were registered.
    */
   private final List<AutoCloseable> closers = new ArrayList<>();
   /**
    * Cached current schema: null until useSchema sets it or currentSchema first reads it from the
    * connection. Subclasses may set it directly.
    */
   protected String schema;

   SqlDatabase(ConnectionConfig connectionConfig, Connection connection, Supplier<StatementBuilder> statementBuilder, InstantConverter converter) {
      this.connectionConfig = connectionConfig;
      this.connection = connection;
      this.statementBuilder = statementBuilder;
      this.converter = converter;
   }

   /** Closes the given resource (a tunnel's endpoint) together with the database. */
   public SqlDatabase onClose(AutoCloseable closer) {
      closers.add(closer);
      return this;
   }

   public StatementBuilder createStatementBuilder() {
      return statementBuilder.get();
   }

   public InstantConverter getInstantConverter() {
      return converter;
   }

   public SqlFormat getFormat() {
      return connectionConfig.getDialect();
   }

   private boolean schemasAreCatalogs() {
      // For these two formats the JDBC catalog is what this class calls a schema.
      return getFormat() == SqlFormat.MARIADB || getFormat() == SqlFormat.SYBASE;
   }

   /** Runs a statement that takes no values. */
   public void execute(Supplier<String> sql) throws SqlExecutionException {
      String text = sql.get();
      try (Statement st = connection.createStatement()) {
         st.execute(text);
      } catch (SQLException e) {
         // The statement text is appended to the driver's message in parentheses.
         throw new SqlExecutionException(e.getMessage() + " (" + text + ")", e);
      }
   }

   /** Makes the schema (for MariaDB the database) the one that unqualified names refer to. */
   public void useSchema(String name) throws SqlExecutionException {
      try {
         if (schemasAreCatalogs()) {
            connection.setCatalog(name);
         } else {
            connection.setSchema(name);
         }
         // Set only after the driver accepted the switch, so a failure leaves the cached name
         // unchanged.
         schema = name;
      } catch (SQLException e) {
         throw new SqlExecutionException(e.getMessage(), e);
      }
   }

   public List<String> listColumnNames() {
      return columns().stream().map(ColumnMetadata::getName).collect(Collectors.toList());
   }

   /** The columns of all tables of the current schema. */
   List<ColumnMetadata> columns() {
      List<ColumnMetadata> list = new ArrayList<>();
      // Null table and column patterns mean no filter: every column of every table in the schema.
      try (ResultSet rs = schemasAreCatalogs() ? connection.getMetaData().getColumns(currentSchema(), null, null, null)
            : connection.getMetaData().getColumns(null, currentSchema(), null, null)) {
         while (rs.next()) {
            list.add(new ColumnMetadata(this, rs));
         }
      } catch (SQLException e) {
         throw new IllegalStateException(e.getMessage(), e);
      }
      return list;
   }

   /** The tables of the current schema. */
   List<SqlTable> tables() {
      try {
         return listTables(currentSchema());
      } catch (SqlExecutionException | SQLException e) {
         throw new IllegalStateException(e.getMessage(), e);
      }
   }

   private String currentSchema() throws SQLException {
      if (schema == null) {
         // Read from the connection once; after that only useSchema or a subclass changes the
         // cached name.
         schema = schemasAreCatalogs() ? connection.getCatalog() : connection.getSchema();
      }
      return schema;
   }

   public List<String> listSchemas() throws SqlExecutionException {
      List<String> list = new ArrayList<>();
      try (ResultSet rs = schemasAreCatalogs() ? connection.getMetaData().getCatalogs() : connection.getMetaData().getSchemas()) {
         while (rs.next()) {
            String name = rs.getString(1);
            // Hides the system schemas of PostgreSQL (any pg_ name), MySQL and MariaDB, and
            // information_schema; e.g. pg_catalog and mysql are dropped, public is kept.
            if (!name.equals("information_schema") && !name.startsWith("pg_") && !name.equals("performance_schema")
                  && !name.equals("mysql") && !name.equals("sys")) {
               list.add(name);
            }
         }
      } catch (SQLException e) {
         throw new SqlExecutionException(e.getMessage(), e);
      }
      return list;
   }

   public List<SqlTable> listTables(String schemaName) throws SqlExecutionException {
      List<SqlTable> list = new ArrayList<>();
      DatabaseMetaData md;
      try {
         md = connection.getMetaData();
         // Tables and views alike, with any name ("%").
         try (ResultSet rs = schemasAreCatalogs() ? md.getTables(schemaName, null, "%", new String[] {"TABLE", "VIEW"})
               : md.getTables(null, schemaName, "%", new String[] {"TABLE", "VIEW"})) {
            while (rs.next()) {
               // Each entry records the requested schema name, not the one the driver reports.
               list.add(new SqlTable(schemaName, rs.getString("TABLE_NAME")));
            }
         }
      } catch (SQLException e) {
         throw new SqlExecutionException(e.getMessage(), e);
      }
      return list;
   }

   /**
    * The foreign keys of the table: for each, the table's column, the referenced table and the
    * referenced column.
    */
   public List<ForeignKey> importedKeys(SqlTable table) throws SqlExecutionException {
      List<ForeignKey> list = new ArrayList<>();
      try (ResultSet rs = schemasAreCatalogs() ? connection.getMetaData().getImportedKeys(table.getSchema(), null, table.getName())
            : connection.getMetaData().getImportedKeys(null, table.getSchema(), table.getName())) {
         while (rs.next()) {
            // The referenced table's schema comes from the catalog column for catalog-style
            // servers, matching how the schema was passed in.
            String pkSchema = schemasAreCatalogs() ? rs.getString("PKTABLE_CAT") : rs.getString("PKTABLE_SCHEM");
            list.add(new ForeignKey(rs.getString("FKCOLUMN_NAME"), new SqlTable(pkSchema, rs.getString("PKTABLE_NAME")), rs.getString("PKCOLUMN_NAME")));
         }
      } catch (SQLException e) {
         throw new SqlExecutionException(e.getMessage(), e);
      }
      return list;
   }

   /** A foreign key column and the column of another table it refers to. */
   public record ForeignKey(String column, SqlTable referencedTable, String referencedColumn) {
   }

   /** Runs a query with the given parameters; the cursor must be closed. */
   public ResultCursor query(String sql, List<?> parameters) throws SqlExecutionException {
      try {
         // The statement is not closed on success; it passes to the cursor, whose close closes it.
         PreparedStatement st = connection.prepareStatement(sql);
         try {
            bind(st, parameters);
            ResultSet rs = st.executeQuery();
            return new ResultCursor(st, rs, describe(rs.getMetaData()));
         } catch (SQLException e) {
            // Any failure after preparing closes the statement here, since no cursor will own it.
            st.close();
            throw e;
         }
      } catch (SQLException e) {
         throw new SqlExecutionException(e.getMessage() + " (" + sql + ")", e);
      }
   }

   /** The columns a query gives, read without fetching its rows. */
   public List<ColumnSource> describe(String sql) throws SqlExecutionException {
      // Wraps the query as a derived table with a false condition, so the server reports its
      // columns but returns no rows; e.g. "SELECT a FROM t" becomes "SELECT * FROM (SELECT a FROM
      // t) q WHERE 1 = 0".
      try (ResultCursor cursor = query("SELECT * FROM (" + sql + ") q WHERE 1 = 0", List.of())) {
         return cursor.getColumns();
      }
   }

   private static List<ColumnSource> describe(ResultSetMetaData md) throws SQLException {
      List<ColumnSource> columns = new ArrayList<>();
      for (int i = 1; i <= md.getColumnCount(); i++) {
         // The label is the alias when there is one, e.g. total for SUM(x) AS total.
         columns.add(new ColumnSource(md.getColumnLabel(i), md.getColumnTypeName(i), md.getColumnType(i)));
      }
      return columns;
   }

   /** Runs a statement once for each list of parameters, in one transaction. */
   public void executeBatch(String sql, List<List<?>> rows) throws SqlExecutionException {
      try {
         // The caller's auto-commit setting is restored in finally, whether the batch commits or
         // rolls back.
         boolean auto = connection.getAutoCommit();
         connection.setAutoCommit(false);
         try (PreparedStatement st = connection.prepareStatement(sql)) {
            for (List<?> row : rows) {
               bind(st, row);
               st.addBatch();
            }
            st.executeBatch();
            connection.commit();
         } catch (SQLException e) {
            // A failure in any row rolls back every row of the batch.
            connection.rollback();
            throw e;
         } finally {
            connection.setAutoCommit(auto);
         }
      } catch (SQLException e) {
         throw new SqlExecutionException(e.getMessage() + " (" + sql + ")", e);
      }
   }

   private static void bind(PreparedStatement st, List<?> parameters) throws SQLException {
      for (int i = 0; i < parameters.size(); i++) {
         Object value = parameters.get(i);
         // Every Date subclass other than Timestamp, java.sql.Date included, is sent as a
         // Timestamp with the same milliseconds.
         if (value instanceof java.util.Date && !(value instanceof java.sql.Timestamp)) {
            value = new java.sql.Timestamp(((java.util.Date) value).getTime());
         }
         // JDBC parameters are 1-based; a null value goes to setObject as it is.
         st.setObject(i + 1, value);
      }
   }

   @Override
   public void close() {
      try {
         // The connection closes first, then the registered resources; a failure in one is logged
         // and the rest still close.
         connection.close();
      } catch (SQLException e) {
         Logger.warn(e);
      }
      for (AutoCloseable closer : closers) {
         try {
            closer.close();
         } catch (Exception e) {
            Logger.warn(e);
         }
      }
   }
}
