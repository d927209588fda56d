/*
 * Holds per-item flags (enabled, visible, collapsed, read-only, wrap) and a row limit, each with a
 * default. Every plain setter calls its Notify variant with notify true, which stores the value
 * and then saves the whole AppSettings singleton. Passing false only updates the field, so several
 * changes can share one later save.
 */
package t3.utils.settings;

public class SettingsFlags
{
  private boolean enabled = true;
  private boolean visible = true;
  private boolean collapsed = false;
  /**
   * The row limit defaults to 10000, and its setter accepts zero or negative values unchanged.
   */
  private int maxRows = 10000;
  private boolean readOnly = false;
  private boolean wrap = true;


  public boolean isEnabled()
  {
    return enabled;
  }

  public void setEnabled( boolean enabled )
  {
    setEnabledNotify( enabled, true );
  }

  public void setEnabledNotify( boolean enabled, boolean notify )
  {
    this.enabled = enabled;
    if( notify )
    {
      // Each notifying call saves all settings through the singleton, not just this field.
      AppSettings.getInstance().save();
    }
  }

  public boolean isVisible()
  {
    return visible;
  }

  public void setVisible( boolean visible )
  {
    setVisibleNotify( visible, true );
  }

  public void setVisibleNotify( boolean visible, boolean notify )
  {
    this.visible = visible;
    if( notify )
    {
      AppSettings.getInstance().save();
    }
  }

  public boolean isCollapsed()
  {
    return collapsed;
  }

  public void setCollapsed( boolean collapsed )
  {
    setCollapsedNotify( collapsed, true );
  }

  public void setCollapsedNotify( boolean collapsed, boolean notify )
  {
    this.collapsed = collapsed;
    if( notify )
    {
      AppSettings.getInstance().save();
    }
  }

  public int getMaxRows()
  {
    return maxRows;
  }

  public void setMaxRows( int maxRows )
  {
    setMaxRowsNotify( maxRows, true );
  }

  public void setMaxRowsNotify( int maxRows, boolean notify )
  {
    // No range check is made here, so the value is saved exactly as given.
    this.maxRows = maxRows;
    if( notify )
    {
      AppSettings.getInstance().save();
    }
  }

  public boolean isReadOnly()
  {
    return readOnly;
  }

  public void setReadOnly( boolean readOnly )
  {
    setReadOnlyNotify( readOnly, true );
  }

  public void setReadOnlyNotify( boolean readOnly, boolean notify )
  {
    this.readOnly = readOnly;
    if( notify )
    {
      AppSettings.getInstance().save();
    }
  }

  public boolean isWrap()
  {
    return wrap;
  }

  public void setWrap( boolean wrap )
  {
    setWrapNotify( wrap, true );
  }

  public void setWrapNotify( boolean wrap, boolean notify )
  {
    this.wrap = wrap;
    if( notify )
    {
      // The save happens after the field is assigned, so the new wrap value is the one written.
      AppSettings.getInstance().save();
    }
  }
}
