package t3.veltavio.dialect;

import java.sql.Connection;
import java.util.function.Supplier;

import t3.veltavio.connection.ConnectionConfig;
import t3.veltavio.statement.StatementBuilder;

/** A SQL Server database: schemas are chosen per statement, so switching one keeps the session as it is. */
class ShellWindow extends SqlDatabase {

   ShellWindow(ConnectionConfig config, Connection connection, Supplier<StatementBuilder> statementBuilder, InstantConverter converter) {
      super(config, connection, statementBuilder, converter);
   }

   @Override
   public void useSchema(String name) {
      schema = name;
   }
}
