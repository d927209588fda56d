/*
 * Saves and loads a PropertyStore as Java properties text by copying its settings into a
 * Properties table and back. XmlFormat reuses the two static conversions.
 */
package t3.utils.settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The plain Java properties text format, one {@code name=value} a line.
 */
class DefaultFormat extends PropertyStoreFormat
{
  @Override
  public void save( PropertyStore properties, OutputStream out )
    throws IOException
  {
    toProperties( properties ).store( out, null );
    out.flush();
  }

  @Override
  public void load( PropertyStore properties, InputStream in )
    throws IOException
  {
    Properties p = new Properties();
    p.load( in );
    fromProperties( properties, p );
  }

  static Properties toProperties( PropertyStore store )
  {
    Properties p = new Properties();
    p.putAll( store.toMap() );
    return p;
  }

  static void fromProperties( PropertyStore store, Properties p )
  {
    // Only entries whose key and value are both strings are copied. Existing settings are
    // overwritten or kept, never cleared, which is why PropertyStore.read clears first.
    for( String name : p.stringPropertyNames() )
    {
      store.setString( name, p.getProperty( name ) );
    }
  }
}
