/*
 * A database variant that selects a schema with a SET SCHEMA statement and lists names taken from
 * columns().
 */
package t3.veltavio.dialect;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import t3.veltavio.SqlExecutionException;
import t3.veltavio.connection.ConnectionConfig;
import t3.veltavio.statement.StatementBuilder;

class SchemaSettingDatabase extends SqlDatabase {

   SchemaSettingDatabase(ConnectionConfig connectionConfig, Connection connection, Supplier<StatementBuilder> statementBuilder,
         InstantConverter converter) {
      super(connectionConfig, connection, statementBuilder, converter);
   }

   @Override
   public void useSchema(String name)throws SqlExecutionException {
      StatementBuilder builder = createStatementBuilder();
      // The name is quoted by the builder. The statement is passed as a supplier, and it ends with
      // a semicolon.
      execute(() -> "SET SCHEMA " + builder.quoteIdentifier(name) + ";");
   }

   @Override
   public List<String> listColumnNames() {
      return columns().stream().map(column -> column.getName()).collect(Collectors.toList());
   }
}
