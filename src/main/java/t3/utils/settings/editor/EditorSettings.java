package t3.utils.settings.editor;

import t3.utils.settings.AppSettings;

/**
 * How code editors lay out the code they show, taken from the {@link AppSettings}.
 */
public class EditorSettings
{
  private static final EditorSettings INSTANCE = new EditorSettings();

  /** The layout of formatted code. */
  public static class FormatSettings
  {
    private final int indent;

    public FormatSettings( int indent )
    {
      this.indent = indent;
    }

    /** Spaces per nesting level. */
    public int getIndent()
    {
      return indent;
    }
  }

  public static EditorSettings getInstance()
  {
    return INSTANCE;
  }

  public FormatSettings getFormatSettings()
  {
    // Built anew on each call, so a changed indent shows at the next call; the indent comes from
    // the JSON indent setting.
    return new FormatSettings( AppSettings.getInstance().getJsonIndent() );
  }
}
