/*
 * Saves and loads a store as Java properties XML in UTF-8, reusing DefaultFormat's conversions to
 * and from a Properties table.
 */
package t3.utils.settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The Java properties XML format.
 */
class XmlFormat extends PropertyStoreFormat
{
  @Override
  public void save( PropertyStore properties, OutputStream out )
    throws IOException
  {
    DefaultFormat.toProperties( properties ).storeToXML( out, null, StandardCharsets.UTF_8 );
    out.flush();
  }

  @Override
  public void load( PropertyStore properties, InputStream in )
    throws IOException
  {
    Properties p = new Properties();
    p.loadFromXML( in );
    // Adds to the store without clearing it, so names absent from the XML keep their values.
    DefaultFormat.fromProperties( properties, p );
  }
}
