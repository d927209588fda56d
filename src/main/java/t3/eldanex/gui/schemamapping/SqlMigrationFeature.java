/*
 * Settings map for the SQL migration feature that reports version 1, its type key and its app
 * feature. createReady delegates to createSession, so both return a new QueryNameTooLongException
 * built from this map and the given bundle.
 */
package t3.eldanex.gui.schemamapping;

import java.util.Map;

import app.utils.AppFeature;
import t3.utils.state.ParamBundle;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;

public class SqlMigrationFeature extends SettingsMap {
  public SqlMigrationFeature()
  {
    super();
  }

  public SqlMigrationFeature(Map<String, ?> preload)
  {
    super(preload);
  }
  
  @Override
  public int getVersion()
  {
    return 1;
  }

  @Override
  public String getType()
  {
    return "MigrationFromSqlTab";
  }

  @Override
  public AppFeature getAppFeature()
  {
    return AppFeature.SQL_MIGRATION;
  }

  public QueryNameTooLongException createSession(ParamBundle b)
  {
    return new QueryNameTooLongException(this, b);
  }

  @Override
  public ReadyAware createReady(ParamBundle b)
  {
    return createSession(b);
  }
}
