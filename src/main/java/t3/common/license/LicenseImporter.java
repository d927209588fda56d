package t3.common.license;

import org.pmw.tinylog.Logger;

import t3.common.license.session.SessionManager;
import t3.utils.settings.ProfileSettings;

/**
 * Takes a licence that passed its check into use: records the licence holder's details in the
 * profile and lets the program read its licence again.
 */
public class LicenseImporter {

    public void importLicense(String firstName, String lastName, String email, LicenseInfo license) {
        ProfileSettings.getInstance().setUserDetails(firstName, lastName, email);
        // Clearing the session makes the program read its licence again.
        SessionManager.getInstance().clearSession();
        // The licence is only logged; this method does not store it.
        Logger.info("Imported license: {}", license);
    }
}
