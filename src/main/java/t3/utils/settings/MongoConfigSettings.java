/*
 * Reads and writes the Mongo configuration held in AppSettings. The "mongo" property picks a
 * MongoSource, and a separate map holds each source's serialized config under its key.
 */
package t3.utils.settings;

import t3.utils.mongo.MongoSource;
import t3.utils.shellconfig.MongoConfig;
import t3.utils.shellconfig.MongoConfigRegistry;

public class MongoConfigSettings
{
  private final AppSettings settings;

  public MongoConfigSettings( AppSettings settings )
  {
    this.settings = settings;
  }

  public MongoConfig getMongoConfig()
  {
    MongoSource source = MongoSource.fromPropertiesKey( settings.getProperties().get( "mongo" ) );
    // A missing or unknown key is replaced with BUNDLED and written back, so later reads resolve
    // the same source.
    if( source == null )
    {
      source = MongoSource.BUNDLED;
      settings.getProperties().put( "mongo", source.getPropertiesKey() );
    }

    return resolveMongoConfig( source );
  }

  MongoConfig resolveMongoConfig( MongoSource source )
  {
    MongoConfig config = MongoConfigRegistry.parse(
      settings.getMongoConfigProperties().get( MongoConfig.keyFor( source ) ),
      false );
    // When parsing gives null, a fresh default is returned but not stored.
    if( config == null )
    {
      config = MongoConfigRegistry.createDefault();
    }
    return config;
  }

  public void setMongoConfig( MongoConfig config, boolean isBundled )
  {
    settings.getMongoConfigProperties().put( config.getKey(), config.toPropertyValue() );
    // Only bundled configs change the selected source.
    if( isBundled )
    {
      settings.getProperties().put( "mongo", config.getSource().getPropertiesKey() );
    }
  }

}
