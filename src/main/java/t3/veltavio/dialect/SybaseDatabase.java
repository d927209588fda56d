/*
 * A Sybase database variant. useSchema issues USE with a quoted name, which switches the active
 * database, and listColumnNames reports table names.
 */
package t3.veltavio.dialect;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import t3.veltavio.SqlExecutionException;
import t3.veltavio.connection.ConnectionConfig;
import t3.veltavio.statement.StatementBuilder;

class SybaseDatabase extends SqlDatabase {

   SybaseDatabase(ConnectionConfig connectionConfig, Connection connection, Supplier<StatementBuilder> statementBuilder,
         InstantConverter converter) {
      super(connectionConfig, connection, statementBuilder, converter);
   }

   @Override
   public void useSchema(String name) throws SqlExecutionException {
      StatementBuilder builder = createStatementBuilder();
      // The identifier is quoted by the dialect's own statement builder.
      execute(() -> "USE " + builder.quoteIdentifier(name) + ";");
   }
   
   /**
    * Names come from tables() rather than columns().
    */
   @Override
   public List<String> listColumnNames() {
      return tables().stream().map(table -> table.getName()).collect(Collectors.toList());
   }
}
