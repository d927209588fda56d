/*
 * Defines how a PropertyStore is written to and read from byte streams. Factory methods give
 * plain, XML and JSON formats, plus variants that wrap XML or JSON inside one named ZIP entry. The
 * readZipEntry and writeZipEntry helpers handle that one-entry framing around another format's
 * stream action.
 */
package t3.utils.settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import app.utils.StreamAction;

public abstract class PropertyStoreFormat
{

  public abstract void save( PropertyStore properties, OutputStream out )
    throws IOException;


  public abstract void load( PropertyStore properties, InputStream in )
    throws IOException;


  public static PropertyStoreFormat createDefaultFormat()
  {
    return new DefaultFormat();
  }

  public static PropertyStoreFormat createXmlFormat()
  {
    return new XmlFormat();
  }

  public static PropertyStoreFormat createDefaultXmlFormat()
  {
    return createZipEntryFormat( "backedPropertyStore.xml", createXmlFormat() );
  }

  public static PropertyStoreFormat createJsonFormat()
  {
    return new JsonFormat();
  }

  public static PropertyStoreFormat createDefaultJsonFormat()
  {
    return createZipEntryFormat( "backedPropertyStore.json", createJsonFormat() );
  }

  public static PropertyStoreFormat createZipEntryFormat( String fileName, PropertyStoreFormat wrappedFormat )
  {
    return new ZipEntryFormat( fileName, wrappedFormat );
  }

  static void readZipEntry( InputStream in, String entryName, StreamAction action )
    throws IOException
  {
    ZipInputStream zin = new ZipInputStream( in );
    // Only the first entry is inspected, and any later entries are ignored.
    String found = zin.getNextEntry().getName();
    // A name mismatch fails early, so the JSON wrapper expecting "backedPropertyStore.json"
    // rejects a stream whose first entry is "backedPropertyStore.xml".
    if( !Objects.equals( found, entryName ) )
    {
      throw new IOException(
        "Expected ZIP entry with name '" + entryName + "' but found '" + found + "'." );
    }

    // The action reads the entry's uncompressed bytes from zin, and this method leaves both
    // streams open.
    action.accept( zin );
  }

  static void writeZipEntry( OutputStream out, String entryName, StreamAction action )
    throws IOException
  {
    ZipOutputStream zout = new ZipOutputStream( out );
    zout.putNextEntry( new ZipEntry( entryName ) );
    action.accept( zout );
    // The entry must be closed before flushing so its compressed data is written out to zout's
    // target.
    zout.closeEntry();
    zout.flush();
    // The caller's stream is flushed too, but zout and out are left open here.
    out.flush();
  }
}
