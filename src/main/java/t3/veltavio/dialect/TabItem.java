/*
 * Picks, per server format, the object that knows how to connect, then connects through open. open
 * stores the settings before calling the subclass's connect, which reads them through config(),
 * credentials() and endpoint(), so those helpers only work after open. Oracle, MariaDB and all
 * other formats get anonymous subclasses here that build a JDBC URL from the format's prefix, the
 * location and the database name, while MSSQL, MSSQL_2016 and SYBASE come from factories of their
 * own.
 */
package t3.veltavio.dialect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import t3.veltavio.SqlExecutionException;
import t3.veltavio.SqlFormat;
import t3.veltavio.connection.ConnectionConfig;
import t3.veltavio.statement.StatementBuilder;

/**
 * What is particular to one kind of SQL server: how to connect, and how statements are written.
 * {@link #forFormat} gives the dialect of a format and {@link #open} connects with saved settings.
 */
public abstract class TabItem {

   protected final SqlFormat format;
   /**
    * Set by open and null before it, so connect and the helpers rely on open having run.
    */
   private ConnectionConfig config;

   protected TabItem(SqlFormat format) {
      this.format = format;
   }

   public static TabItem forFormat(SqlFormat format) {
      switch (format) {
         case MSSQL:
            return SqlServerDialect.createSqlServer();
         case MSSQL_2016:
            return SqlServerDialect.createSqlServer2016();
         case SYBASE:
            return SybaseDialect.createSybase();
         case ORACLE:
            return new TabItem(format) {
               @Override
               protected SqlDatabase connect() throws Exception {
                  // Only Oracle puts "//" between the prefix and the location; the database name
                  // follows after a slash.
                  Connection c = openConnection(format.getUrlPrefix() + "//" + config().getLocation() + "/" + config().databaseName(), credentials());
                  // true selects the service-name form rather than a SID.
                  return new OracleDatabase(new ScopeSelectorDialog(true), config(), c, this::createStatementBuilder, new FractionalSecondInstantConverter());
               }
            };
         case MARIADB:
            return new TabItem(format) {
               @Override
               protected SqlDatabase connect() throws Exception {
                  Connection c = openConnection(format.getUrlPrefix() + config().getLocation() + "/" + config().databaseName(), credentials());
                  // MariaDB and the default case differ only in the instant converter they attach.
                  return new SqlDatabase(config(), c, this::createStatementBuilder, new TimeInstantConverter());
               }
            };
         default:
            return new TabItem(format) {
               @Override
               protected SqlDatabase connect() throws Exception {
                  Connection c = openConnection(format.getUrlPrefix() + config().getLocation() + "/" + config().databaseName(), credentials());
                  return new SqlDatabase(config(), c, this::createStatementBuilder, new TimestampInstantConverter());
               }
            };
      }
   }

   /** Connects with the settings; the failure of a driver or server is reported as it is. */
   public SqlDatabase open(ConnectionConfig config) throws SqlExecutionException {
      // Kept on the instance, so a later open on the same object replaces these settings.
      this.config = config;
      try {
         return connect();
      } catch (Exception e) {
         // Any exception, checked or not, becomes one SqlExecutionException that names the target.
         throw new SqlExecutionException("Could not connect to " + config.getDescription(true) + ": " + e.getMessage(), e);
      }
   }

   protected ConnectionConfig config() {
      return config;
   }

   /** The server's address; connections go to it directly, so closing it does nothing. */
   protected ServerEndpoint endpoint() {
      return new ServerEndpoint() {
         @Override
         public String getHost() {
            return config.getHost();
         }

         @Override
         public int getPort() {
            return config.getPort();
         }

         @Override
         public void close() {
         }
      };
   }

   protected Properties credentials() {
      Properties p = new Properties();
      p.put("user", config.user());
      p.put("password", config.password().plainText());
      // Extra properties go in last, so one named user or password replaces the values set above.
      p.putAll(config.extraProperties());
      return p;
   }

   protected Connection openConnection(String url, Properties properties) throws SQLException {
      return DriverManager.getConnection(url, properties);
   }

   public StatementBuilder createStatementBuilder() {
      return new StatementBuilder(format);
   }

   protected abstract SqlDatabase connect() throws Exception;
}
