package t3.utils.settings;

/**
 * The program's settings by section, kept in the {@link AppSettings} file; each change is saved.
 */
public class Settings
{
  private static final Settings INSTANCE = new Settings();

  public static Settings instance()
  {
    // Each call builds a new node over the one shared store, and every change to it runs the
    // settings' save.
    return INSTANCE;
  }

  public SettingsNode getSection( String name )
  {
    AppSettings settings = AppSettings.getInstance();
    return new SettingsNode( settings.getStore(), name, settings::save );
  }
}
