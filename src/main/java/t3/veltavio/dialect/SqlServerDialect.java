/*
 * Connects to SQL Server in either of two SQL formats. connect builds driver properties from the
 * connection config, opens a connection to the endpoint's host and port, and wraps it in a
 * ShellWindow that uses FlexibleInstantConverter. The endpoint is closed when that database
 * closes, or right away if connecting fails.
 */
package t3.veltavio.dialect;

import java.sql.Connection;
import java.util.Properties;

import t3.veltavio.SqlFormat;
import t3.veltavio.statement.StatementBuilder;
import t3.veltavio.statement.TabFolder;

/**
 * Functionality specific to SQL Server databases. 
 */
public class SqlServerDialect extends  TabItem {

   private SqlServerDialect(SqlFormat dialect) {
      super(dialect);
   }

   public static SqlServerDialect createSqlServer() {
      return new SqlServerDialect(SqlFormat.MSSQL);
   }

   public static SqlServerDialect createSqlServer2016() {
      return new SqlServerDialect(SqlFormat.MSSQL_2016);
   }

   @Override
   public StatementBuilder createStatementBuilder() {
      return new TabFolder(format);
   }

   @Override
   protected SqlDatabase connect() throws Exception {
      Properties config = new Properties();
      // The local Properties named config shadows config(); each config() call reads the
      // connection settings.
      config.put("user", config().user());
      config.put("password", config().password().plainText());
      config.put("databaseName", config().databaseName());
      // Extra properties are added after the basics, so they replace user, password or
      // databaseName when they use the same keys.
      config.putAll(config().extraProperties());
      // The flag is written only when enabled, and it would override an extra property of the same
      // name.
      if (config().trustServerCertificate()) {
         config.put("trustServerCertificate", "true");
      }
      ServerEndpoint endpoint = endpoint();
      try {
         Connection connection = openConnection("jdbc:sqlserver://"
               + endpoint.getHost() + ":" + endpoint.getPort(), config);
         return new ShellWindow(config(), connection, this::createStatementBuilder,
                               new FlexibleInstantConverter()).onClose(endpoint::close);
      } catch (Exception e) {
         // Closing the endpoint before rethrowing keeps a failed connect from leaving it open.
         endpoint.close();
         throw e;
      }
   }
}
