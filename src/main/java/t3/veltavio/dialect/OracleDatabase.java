package t3.veltavio.dialect;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.veltavio.SqlExecutionException;
import t3.veltavio.connection.ConnectionConfig;
import t3.veltavio.statement.StatementBuilder;

/**
 * Prepares an Oracle session. useSchema switches the current schema, then sets the decimal
 * separator to '.' and the group separator to ','. listColumnNames returns the names from
 * columns() in their order.
 */
class OracleDatabase extends SqlDatabase {

   final ScopeSelectorDialog options;

   OracleDatabase(ScopeSelectorDialog options, ConnectionConfig connectionConfig, Connection connection, Supplier<StatementBuilder> statementBuilder, InstantConverter converter) {
      super(connectionConfig, connection, statementBuilder, converter);
      this.options = options;
   }

   @Override
   public void useSchema(String name) throws SqlExecutionException {
      StatementBuilder builder = createStatementBuilder();
      // The name goes through the builder's identifier quoting. A failure here propagates, unlike
      // the numeric-format step below.
      execute(() -> "ALTER SESSION SET CURRENT_SCHEMA = " + builder.quoteIdentifier(name));

      try {
         // A failure in this step is only logged, so the schema switch above still counts as done.
         execute(() -> "ALTER SESSION SET NLS_NUMERIC_CHARACTERS = '.,'");
      } catch (SqlExecutionException e) {
         Logger.warn(e, "Could not set Oracle's NLS_NUMERIC_CHARACTERS");
      }
   }

   @Override
   public List<String> listColumnNames() {
      return columns().stream().map(column -> column.getName()).collect(Collectors.toList());
   }
}
