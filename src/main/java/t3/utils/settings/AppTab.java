/*
 * Defines the application tabs, each tied to an AppFeature, with two string forms: a display label
 * from toString and a short code from encode. fromString and decode reverse these by scanning the
 * constants, and fall back to COLLECTION_VIEW when nothing matches.
 */
package t3.utils.settings;

import java.util.Arrays;

import app.utils.AppFeature;

public enum AppTab
{
  COLLECTION_VIEW( AppFeature.COLLECTION_TAB ),
  INTELLISHELL( AppFeature.INTELLISHELL ),
  SQL( AppFeature.SQL_QUERY ),
  AGGREGATION_BUILDER( AppFeature.AGGREGATION_EDITOR );


  private final AppFeature appFeature;


  AppTab( AppFeature appFeature )
  {
    this.appFeature = appFeature;
  }


  public AppFeature getAppFeature()
  {
    return appFeature;
  }

  @Override
  public String toString()
  {
    if( this == COLLECTION_VIEW )
    {
      return "Collection/View Tab";
    }
    else if( this == INTELLISHELL )
    {
      return "IntelliShell";
    }
    else if( this == SQL )
    {
      return "SQL Tab";
    }
    else if( this == AGGREGATION_BUILDER )
    {
      return "Aggregation Editor";
    }
    // This is reached only by a constant that has no branch above, and it returns the constant's
    // enum name.
    return super.toString();
  }


  /**
   * Matching is against display labels, not codes: fromString("SQL") finds no label and yields
   * COLLECTION_VIEW, and null yields COLLECTION_VIEW as well.
   */
  public static AppTab fromString( String s )
  {
    return Arrays.stream( AppTab.values() ).
      filter( tab -> tab.toString().equals( s ) ).
      findFirst().
      orElse( COLLECTION_VIEW );
  }

  public String encode()
  {
    if( this == COLLECTION_VIEW )
    {
      return "CV";
    }
    else if( this == INTELLISHELL )
    {
      return "IntelliShell";
    }
    else if( this == SQL )
    {
      return "SQL";
    }
    else if( this == AGGREGATION_BUILDER )
    {
      return "Agg";
    }
    return "";
  }

  /**
   * decode compares each code through String.equals, so decode("SQL") gives SQL, while a
   * non-String or null argument gives COLLECTION_VIEW.
   */
  public static AppTab decode( Object s )
  {
    return Arrays.stream( AppTab.values() ).
      filter( tab -> tab.encode().equals( s ) ).
      findFirst().
      orElse( COLLECTION_VIEW );
  }

}
