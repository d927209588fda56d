package t3.common.license;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

import app.utils.AppDataDirectory;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;
import t3.utils.settings.PropertyStoreFormat;

/**
 * The local licence store ({@value #FILE_NAME} in the data folder) and the check of licence keys.
 * A key is the text between and including its {@code --- BEGIN LICENSE KEY ---} and
 * {@code --- END LICENSE KEY ---} markers; its body is signed by the licence issuer. This build
 * holds no key of the issuer to verify that signature with, so {@link #loadLicense(String)} grants
 * no licence: every key is refused.
 */
public class LicenseManager {

    public static final String FILE_NAME = "license.properties";
    /** Setting that marks the licence as managed by the organisation (no imports by the user). */
    public static final String MANAGED_SETTING = "license.managed";
    /** The newest key format this program reads. */
    static final int KEY_FORMAT = 1;

    private static final String KEY = "license.key";
    /**
     * At least three dashes, any case, with an optional " V" and a format number: "--- BEGIN
     * LICENSE KEY V2 ---" gives group 1 = "2".
     */
    private static final Pattern HEADER =
            Pattern.compile("-{3,}\\s*BEGIN LICENSE KEY(?:\\s+V(\\d+))?\\s*-{3,}", Pattern.CASE_INSENSITIVE);
    private static final Pattern FOOTER = Pattern.compile("-{3,}\\s*END LICENSE KEY\\s*-{3,}", Pattern.CASE_INSENSITIVE);

    private PropertyStore store;

    /** The licence held in the local store; no licence when none is stored or it does not pass. */
    public LicenseInfo getCurrentLicense() {
        try {
            // A missing entry reads as "" and gives NoLicense; a refused key is logged and also
            // gives NoLicense.
            return loadLicense(store().getString(KEY, ""));
        } catch (RuntimeException e) {
            Logger.warn(e, "The stored license is not valid");
            return new NoLicense();
        }
    }

    /**
     * Checks a licence key. An empty key gives {@link NoLicense}; a text that is not a key, or a
     * key whose signature cannot be verified, throws a {@link SecurityException}; a key of a newer
     * format throws an {@link IllegalArgumentException}.
     */
    public LicenseInfo loadLicense(String key) {
        if (key == null || key.isBlank()) {
            return new NoLicense();
        }
        // Each line is stripped so that indentation or trailing spaces in pasted text still match
        // the markers.
        List<String> lines = key.strip().lines().map(String::strip).toList();
        // Header, at least one body line, then the footer.
        if (lines.size() < 3 || !HEADER.matcher(lines.get(0)).matches()
                || !FOOTER.matcher(lines.get(lines.size() - 1)).matches()) {
            throw new SecurityException("The text is not a license key: its markers are missing.");
        }
        // Checked after the markers, so text that is not a key gets a SecurityException, never
        // this one.
        if (isNewerVersionKey(key)) {
            throw new IllegalArgumentException("The license key has a newer format.");
        }
        // Every well-formed key in a readable format ends here.
        throw new SecurityException("The license key's signature cannot be verified.");
    }

    /** Whether the key's header names a key format newer than this program reads. */
    public boolean isNewerVersionKey(String key) {
        // Only the first line is looked at; null or empty text gives false.
        Matcher header = HEADER.matcher(key == null ? "" : key.strip().lines().findFirst().orElse("").strip());
        // A format number above Integer.MAX_VALUE makes parseInt throw NumberFormatException.
        return header.matches() && header.group(1) != null && Integer.parseInt(header.group(1)) > KEY_FORMAT;
    }

    /** Whether the organisation manages the licence, so that the user may not import one. */
    public boolean isManagedLicense() {
        // Read from the application settings, not from the licence store.
        return AppSettings.getInstance().getStore().getBoolean(MANAGED_SETTING, false);
    }

    public void store(String key) {
        store().setString(KEY, key);
        // A failed save is only logged; the key stays in the store in memory.
        save();
    }

    public void clear() {
        store().remove(KEY);
        save();
    }

    /**
     * Synchronized so that concurrent first calls create and load a single store; a failed read is
     * logged and the store is still used.
     */
    private synchronized PropertyStore store() {
        if (store == null) {
            store = new PropertyStore(AppDataDirectory.resolve(FILE_NAME), PropertyStoreFormat.createDefaultFormat());
            try {
                store.load();
            } catch (IOException e) {
                Logger.error(e, "The license store could not be read");
            }
        }
        return store;
    }

    private void save() {
        try {
            store().save();
        } catch (IOException e) {
            Logger.error(e, "The license store could not be saved");
        }
    }
}
