/*
 * Wraps another format so that its content is saved as, and loaded from, the named entry of a ZIP
 * stream through the writeZipEntry and readZipEntry helpers.
 */
package t3.utils.settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Another format's content as the single named entry of a ZIP stream.
 */
class ZipEntryFormat extends PropertyStoreFormat
{
  private final String entryName;
  private final PropertyStoreFormat wrappedFormat;

  ZipEntryFormat( String entryName, PropertyStoreFormat wrappedFormat )
  {
    this.entryName = entryName;
    this.wrappedFormat = wrappedFormat;
  }

  @Override
  public void save( PropertyStore properties, OutputStream out )
    throws IOException
  {
    // The wrapped format writes into the stream the helper hands the callback, cast to
    // OutputStream.
    writeZipEntry( out, entryName, s -> wrappedFormat.save( properties, (OutputStream)s ) );
  }

  @Override
  public void load( PropertyStore properties, InputStream in )
    throws IOException
  {
    readZipEntry( in, entryName, s -> wrappedFormat.load( properties, (InputStream)s ) );
  }
}
