/*
 * Connects to Sybase. It builds driver properties from the config, opens a TDS connection whose
 * URL path names the database, and wraps it in SybaseDatabase with FlexibleInstantConverter. The
 * endpoint is closed when that database closes, or immediately on failure.
 */
package t3.veltavio.dialect;

import java.sql.Connection;
import java.util.Properties;

import t3.veltavio.SqlFormat;
import t3.veltavio.statement.StatementBuilder;
import t3.veltavio.statement.SybaseStatementBuilder;

/**
 * Functionality specific to Sybase databases. 
 */
public class SybaseDialect extends TabItem {

   private SybaseDialect(SqlFormat dialect) {
      super(dialect);
   }

   public static SybaseDialect createSybase() {
      return new SybaseDialect(SqlFormat.SYBASE);
   }

   @Override
   public StatementBuilder createStatementBuilder() {
      return new SybaseStatementBuilder(format);
   }

   @Override
   protected SqlDatabase connect() throws Exception {
      Properties config = new Properties();
      config.put("user", config().user());
      config.put("password", config().password().plainText());
      // Extra properties can replace user and password. The database name travels in the URL, not
      // as a property.
      config.putAll(config().extraProperties());
      
      ServerEndpoint endpoint = endpoint();
      try {
         Connection connection = openConnection("jdbc:sybase:Tds:"
               + endpoint.getHost() + ":" + endpoint.getPort() + "/"+config().databaseName(), config);
         return new SybaseDatabase(config(), connection, this::createStatementBuilder, new FlexibleInstantConverter()).onClose(endpoint::close);
      } catch (Exception e) {
         // Closes the endpoint on any failure before rethrowing.
         endpoint.close();
         throw e;
      }
   }
}
