package t3.utils.settings;

import java.io.IOException;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

import org.pmw.tinylog.Logger;

import app.utils.AppDataDirectory;
import t3.common.net.proxy.ServiceProxyConfig;
import t3.common.net.proxy.ServiceProxyMode;
import t3.utils.net.ProxyInfo;
import t3.utils.net.ProxyProtocol;
import t3.utils.security.secrets.SecretChars;

/**
 * The program's settings, kept in {@value #FILE_NAME} in the data folder (see
 * {@link AppDataDirectory}) in the plain properties format and read back on the next start.
 * Changes stay in memory until {@link #save()}, or until the program ends, when unsaved changes of
 * {@link #getInstance()} are saved; a {@link #copy()} is never saved.
 */
public class AppSettings
{
  public static final String FILE_NAME = "settings.properties";

  static final String PROXY_ENABLED = "proxy.enabled";
  static final String PROXY_PROTOCOL = "proxy.protocol";
  static final String PROXY_HOST = "proxy.host";
  static final String PROXY_PORT = "proxy.port";
  static final String SERVICE_PROXY_SEPARATE = "proxy.service.separate";
  static final String SERVICE_PROXY_MODE = "proxy.service.mode";
  static final String SERVICE_PROXY_USERNAME = "proxy.service.username";
  static final String SERVICE_PROXY_PASSWORD = "proxy.service.password";
  static final String SSO_ENABLED = "sso.enabled";
  static final String SSO_DOMAIN = "sso.domain";
  static final String JSON_INDENT = "json.indent";

  private static AppSettings instance;

  private final PropertyStore store;
  private ServiceProxyConfig serviceProxyConfig;
  private Map<String, String> saved;

  public AppSettings( PropertyStore store )
  {
    this.store = store;
    // Snapshot of the values as loaded, so a freshly opened store counts as unchanged.
    // saveIfChanged compares against it.
    this.saved = store.toMap();
  }

  /** The settings of this program run, read from the settings file on first use. */
  public static synchronized AppSettings getInstance()
  {
    if( instance == null )
    {
      instance = new AppSettings( openStore( AppDataDirectory.resolve( FILE_NAME ) ) );
      // Registered once, for the shared instance only, so copies and other AppSettings objects are
      // never saved at exit.
      Runtime.getRuntime().addShutdownHook( new Thread( instance::saveIfChanged, "settings-save" ) );
    }
    return instance;
  }

  /** The store kept in the file; an unreadable file is logged and gives empty settings. */
  static PropertyStore openStore( Path file )
  {
    PropertyStore store = new PropertyStore( file, PropertyStoreFormat.createDefaultFormat() );
    try
    {
      store.load();
    }
    catch( IOException | RuntimeException e )
    {
      Logger.error( e, "Settings could not be read from {}", file );
      // The store is cleared so a partly read file cannot leave half its values behind; the
      // program starts with empty settings.
      store.clear();
    }
    return store;
  }

  public PropertyStore getStore()
  {
    return store;
  }

  /** The settings as a map whose put sets the value in the store. */
  public Map<String, String> getProperties()
  {
    return new AbstractMap<String, String>()
    {
      @Override
      public Set<Entry<String, String>> entrySet()
      {
        // A snapshot: iterating or removing through this map leaves the store unchanged, and only
        // put writes. Putting null removes the setting.
        return store.toMap().entrySet();
      }

      @Override
      public String get( Object key )
      {
        return store.getString( (String)key, null );
      }

      @Override
      public String put( String key, String value )
      {
        String old = get( key );
        store.setString( key, value );
        return old;
      }
    };
  }

  /** The shell configurations, kept in the settings under MongoConfig.keyFor their source. */
  public Map<String, String> getMongoConfigProperties()
  {
    return getProperties();
  }

  /** A copy in memory, for trying out values without changing these settings. */
  public synchronized AppSettings copy()
  {
    // Pending service proxy changes go into the store first, so the copy carries them.
    writeServiceProxyConfig();
    return new AppSettings( store.copy() );
  }

  /** Writes the settings to their file; a failure is logged. */
  public synchronized void save()
  {
    writeServiceProxyConfig();
    try
    {
      store.save();
      // The snapshot is updated only after a successful write, so a failed save is tried again by
      // the exit hook.
      saved = store.toMap();
    }
    catch( IOException e )
    {
      Logger.error( e, "Settings could not be saved to {}", store.getFile() );
    }
  }

  synchronized void saveIfChanged()
  {
    // The config object is written out before comparing, so edits made on it count as changes.
    writeServiceProxyConfig();
    if( !store.toMap().equals( saved ) )
    {
      save();
    }
  }

  public boolean isProxyEnabled()
  {
    return store.getBoolean( PROXY_ENABLED, false );
  }

  public void setProxyEnabled( boolean enabled )
  {
    store.setBoolean( PROXY_ENABLED, enabled );
  }

  public ProxyInfo getProxy()
  {
    // An unset host reads as "" and an unset port as 0.
    return new ProxyInfo( ProxyProtocol.fromText( store.getString( PROXY_PROTOCOL, "" ) ),
      store.getString( PROXY_HOST, "" ), store.getInt( PROXY_PORT, 0 ) );
  }

  public void setProxy( ProxyInfo proxy )
  {
    store.setString( PROXY_PROTOCOL, proxy.getProtocol().getText() );
    store.setString( PROXY_HOST, proxy.getHost() );
    store.setInt( PROXY_PORT, proxy.getPort() );
  }

  public boolean isServiceProxySeparate()
  {
    return store.getBoolean( SERVICE_PROXY_SEPARATE, false );
  }

  public void setServiceProxySeparate( boolean separate )
  {
    store.setBoolean( SERVICE_PROXY_SEPARATE, separate );
  }

  /**
   * The service proxy settings. The object is these settings' own: changes made to it are kept
   * by the next {@link #save()} or {@link #copy()}.
   */
  public synchronized ServiceProxyConfig getServiceProxyConfig()
  {
    if( serviceProxyConfig == null )
    {
      ServiceProxyConfig config = new ServiceProxyConfig();
      try
      {
        // Mode text that names no ServiceProxyMode falls back to NETWORK_PROXY instead of failing.
        config.setMode( ServiceProxyMode.valueOf( store.getString( SERVICE_PROXY_MODE, ServiceProxyMode.NETWORK_PROXY.name() ) ) );
      }
      catch( IllegalArgumentException e )
      {
        config.setMode( ServiceProxyMode.NETWORK_PROXY );
      }
      config.setUsername( store.getString( SERVICE_PROXY_USERNAME, "" ) );
      config.setPassword( new SecretChars( store.getString( SERVICE_PROXY_PASSWORD, "" ).toCharArray() ) );
      // Built once from the store. Later store changes to these keys are not seen, and
      // writeServiceProxyConfig overwrites them.
      serviceProxyConfig = config;
    }
    return serviceProxyConfig;
  }

  private void writeServiceProxyConfig()
  {
    // Until the config has been requested, the stored values stay exactly as read.
    if( serviceProxyConfig == null )
    {
      return;
    }
    store.setString( SERVICE_PROXY_MODE, serviceProxyConfig.getMode().name() );
    store.setString( SERVICE_PROXY_USERNAME, serviceProxyConfig.getUsername() );
    // The password reaches the store only inside the callback; the char copy is wiped afterwards.
    serviceProxyConfig.getPassword().access( cs -> store.setString( SERVICE_PROXY_PASSWORD, new String( cs ) ) );
  }

  public boolean isSsoEnabled()
  {
    return store.getBoolean( SSO_ENABLED, false );
  }

  public void setSsoEnabled( boolean enabled )
  {
    store.setBoolean( SSO_ENABLED, enabled );
  }

  /** The single sign-on domain, null when none is set. */
  public String getSsoDomain()
  {
    // The default is null, unlike the other text settings, which default to "".
    return store.getString( SSO_DOMAIN, null );
  }

  public void setSsoDomain( String domain )
  {
    store.setString( SSO_DOMAIN, domain );
  }

  /** Spaces per level when JSON is formatted. */
  public int getJsonIndent()
  {
    // An unset or non-numeric value gives 2.
    return store.getInt( JSON_INDENT, 2 );
  }
}
