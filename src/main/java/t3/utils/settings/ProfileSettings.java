package t3.utils.settings;

import java.io.IOException;

import org.pmw.tinylog.Logger;

import app.utils.AppDataDirectory;
import t3.utils.gui.eula.EulaRegistry;

/**
 * The user's own details and choices, kept in {@value #FILE_NAME} in the data folder and read back
 * on the next start. Each setter saves at once.
 */
public class ProfileSettings
{
  public static final String FILE_NAME = "profile.properties";

  private static ProfileSettings instance;

  private final PropertyStore store;

  public ProfileSettings( PropertyStore store )
  {
    this.store = store;
  }

  public static synchronized ProfileSettings getInstance()
  {
    if( instance == null )
    {
      // Opened through AppSettings.openStore, so an unreadable profile gives an empty profile. No
      // exit hook saves it, so anything not saved is lost.
      instance = new ProfileSettings( AppSettings.openStore( AppDataDirectory.resolve( FILE_NAME ) ) );
    }
    return instance;
  }

  /** Writes the profile to its file; a failure is logged. */
  public void save()
  {
    try
    {
      store.save();
    }
    catch( IOException e )
    {
      Logger.error( e, "Profile could not be saved to {}", store.getFile() );
    }
  }

  private void setFlag( String name, boolean value )
  {
    store.setBoolean( name, value );
    // Every flag change rewrites the whole profile file.
    save();
  }

  public String getFirstName()
  {
    return store.getString( "user.firstName", "" );
  }

  public String getLastName()
  {
    return store.getString( "user.lastName", "" );
  }

  public String getEmail()
  {
    return store.getString( "user.email", "" );
  }

  /** Records the licence holder's details, as given when a licence is imported. */
  public void setUserDetails( String firstName, String lastName, String email )
  {
    // All three values are set before a single save. Passing null removes that value, and its
    // getter then gives "".
    store.setString( "user.firstName", firstName );
    store.setString( "user.lastName", lastName );
    store.setString( "user.email", email );
    save();
  }

  /** Whether the program may delete its leftover temporary files; on unless the profile says no. */
  public boolean isCleanupAllowed()
  {
    return store.getBoolean( "cleanup.allowed", true );
  }

  /** Whether the user has accepted this version of the end user licence agreement. */
  public boolean isAccepted( EulaRegistry.Eula eula )
  {
    // Only an exact version match counts, so an earlier accepted version reads as not accepted.
    return eula.version().equals( store.getString( "eula.accepted", "" ) );
  }

  /** Notes that the user accepted this version; {@link #save()} writes it. */
  public void recordAcceptance( EulaRegistry.Eula eula )
  {
    // Unlike the other setters, this one does not save.
    store.setString( "eula.accepted", eula.version() );
  }

  public boolean isAggregationTutorialDontShowAgain()
  {
    return store.getBoolean( "tutorial.aggregation.hidden", false );
  }

  public void setAggregationTutorialDontShowAgain( boolean hidden )
  {
    setFlag( "tutorial.aggregation.hidden", hidden );
  }

  public boolean isDataMaskingTutorialDontShowAgain()
  {
    return store.getBoolean( "tutorial.dataMasking.hidden", false );
  }

  public void setDataMaskingTutorialDontShowAgain( boolean hidden )
  {
    setFlag( "tutorial.dataMasking.hidden", hidden );
  }

  public boolean isMigrationToSqlTutorialDontShowAgain()
  {
    return store.getBoolean( "tutorial.migrationToSql.hidden", false );
  }

  public void setMigrationToSqlTutorialDontShowAgain( boolean hidden )
  {
    setFlag( "tutorial.migrationToSql.hidden", hidden );
  }

  public boolean isMigrationFromSqlTutorialDontShowAgain()
  {
    return store.getBoolean( "tutorial.migrationFromSql.hidden", false );
  }

  public void setMigrationFromSqlTutorialDontShowAgain( boolean hidden )
  {
    setFlag( "tutorial.migrationFromSql.hidden", hidden );
  }

  public boolean isReschemaTutorialDontShowAgain()
  {
    return store.getBoolean( "tutorial.reschema.hidden", false );
  }

  public void setReschemaTutorialDontShowAgain( boolean hidden )
  {
    setFlag( "tutorial.reschema.hidden", hidden );
  }
}
