package t3.utils.settings;

/**
 * A named part of a {@link PropertyStore}: its settings are the store's settings whose names start
 * with the node's path and a dot. A change is handed to the node's save action at once.
 */
public class SettingsNode
{
  private final PropertyStore store;
  private final String path;
  private final Runnable saveAction;

  public SettingsNode( PropertyStore store, String path, Runnable saveAction )
  {
    this.store = store;
    this.path = path;
    this.saveAction = saveAction;
  }

  /** The child node of the given name, kept in the same store. */
  public SettingsNode getNode( String name )
  {
    // The child's path is this path, a dot and the name, e.g. "ui" and "grid" give "ui.grid".
    return new SettingsNode( store, path + "." + name, saveAction );
  }

  private String key( String name )
  {
    // Names are not escaped, so key("a.b") here is the same key as setting "b" of child node "a".
    return path + "." + name;
  }

  /** The setting, or null when unset. */
  public String getString( String name )
  {
    return store.getString( key( name ), null );
  }

  public void setString( String name, String value )
  {
    store.setString( key( name ), value );
    // The save action runs once per change, so setting several values saves several times.
    saveAction.run();
  }

  public int getInt( String name, int defaultValue )
  {
    return store.getInt( key( name ), defaultValue );
  }

  public void setInt( String name, int value )
  {
    // Stored as decimal text through setString, so it is saved at once as well.
    setString( name, Integer.toString( value ) );
  }

  public boolean getBoolean( String name, boolean defaultValue )
  {
    return store.getBoolean( key( name ), defaultValue );
  }

  public void setBoolean( String name, boolean value )
  {
    setString( name, Boolean.toString( value ) );
  }
}
