package t3.utils.settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Named settings kept as text, read from and written to a file in a {@link PropertyStoreFormat}.
 */
public class PropertyStore
{
  /**
   * A TreeMap keeps names sorted, so toMap and the JSON format list settings by name.
   */
  private final Map<String, String> values = new TreeMap<>();
  private final Path file;
  private final PropertyStoreFormat format;
  /**
   * Copy-on-write, so a listener can be added while save is calling the others.
   */
  private final List<PropertiesSavedListener> savedListeners = new CopyOnWriteArrayList<>();

  /** A store in memory only; {@link #save()} does nothing. */
  public PropertyStore()
  {
    // With no file and no format, load only clears and save returns at once.
    this( null, null );
  }

  /** A store kept in the given file; call {@link #load()} to read what the file holds. */
  public PropertyStore( Path file, PropertyStoreFormat format )
  {
    this.file = file;
    this.format = format;
  }

  /** A store kept in the file, with the file's settings read if it exists. */
  public static PropertyStore open( Path file, PropertyStoreFormat format )
    throws IOException
  {
    PropertyStore store = new PropertyStore( file, format );
    store.load();
    return store;
  }

  public Path getFile()
  {
    return file;
  }

  public synchronized String getString( String name, String defaultValue )
  {
    return values.getOrDefault( name, defaultValue );
  }

  public synchronized void setString( String name, String value )
  {
    // A null value removes the setting, so getString then gives the default.
    if( value == null )
    {
      values.remove( name );
    }
    else
    {
      values.put( name, value );
    }
  }

  /** The setting as a number; the default when it is unset or not a number. */
  public int getInt( String name, int defaultValue )
  {
    try
    {
      String value = getString( name, null );
      // The value is trimmed, so " 42 " reads 42; "4.2" or "abc" gives the default.
      return value == null ? defaultValue : Integer.parseInt( value.trim() );
    }
    catch( NumberFormatException e )
    {
      return defaultValue;
    }
  }

  public void setInt( String name, int value )
  {
    setString( name, Integer.toString( value ) );
  }

  public boolean getBoolean( String name, boolean defaultValue )
  {
    String value = getString( name, null );
    // Any text other than "true", in any case, reads as false rather than the default; "yes" is
    // false.
    return value == null ? defaultValue : Boolean.parseBoolean( value.trim() );
  }

  public void setBoolean( String name, boolean value )
  {
    setString( name, Boolean.toString( value ) );
  }

  public synchronized void remove( String name )
  {
    values.remove( name );
  }

  /** A snapshot of all settings by name. */
  public synchronized Map<String, String> toMap()
  {
    // A copy, so callers can iterate it without holding the lock.
    return new TreeMap<>( values );
  }

  public synchronized void clear()
  {
    values.clear();
  }

  /** A store in memory with the same settings. */
  public synchronized PropertyStore copy()
  {
    PropertyStore copy = new PropertyStore();
    // The copy has no file and no listeners, so its save does nothing.
    copy.values.putAll( values );
    return copy;
  }

  public void addSavedListener( PropertiesSavedListener listener )
  {
    savedListeners.add( listener );
  }

  /** Replaces the settings by what the stream holds in the given format. */
  public synchronized void read( InputStream in, PropertyStoreFormat format )
    throws IOException
  {
    // Cleared first, so names missing from the stream are dropped. If the format fails partway,
    // the store keeps what was read so far.
    values.clear();
    format.load( this, in );
  }

  public synchronized void write( OutputStream out, PropertyStoreFormat format )
    throws IOException
  {
    format.save( this, out );
  }

  /** Reads the file; a missing file leaves the store empty. */
  public void load()
    throws IOException
  {
    // A missing file empties the store rather than keeping earlier values.
    if( file == null || !Files.exists( file ) )
    {
      clear();
      return;
    }
    try( InputStream in = Files.newInputStream( file ) )
    {
      read( in, format );
    }
  }

  /**
   * Writes the file through a temporary file that then replaces it, so an interrupted save leaves
   * the previous settings.
   */
  public void save()
    throws IOException
  {
    if( file == null )
    {
      return;
    }
    if( file.getParent() != null )
    {
      Files.createDirectories( file.getParent() );
    }
    // The temporary file sits next to the target, for example settings.properties.tmp, so the move
    // stays on one file system. If writing throws, the target file is untouched.
    Path temp = file.resolveSibling( file.getFileName() + ".tmp" );
    try( OutputStream out = Files.newOutputStream( temp ) )
    {
      write( out, format );
    }
    try
    {
      Files.move( temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE );
    }
    catch( AtomicMoveNotSupportedException e )
    {
      // Where an atomic move is not supported, a plain replacing move is used.
      Files.move( temp, file, StandardCopyOption.REPLACE_EXISTING );
    }
    // Listeners get the names of all settings, not just the changed ones, and only after the file
    // has been replaced.
    List<String> saved = new ArrayList<>( toMap().keySet() );
    for( PropertiesSavedListener listener : savedListeners )
    {
      listener.onPropertiesSaved( saved );
    }
  }
}
