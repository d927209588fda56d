/*
 * Checks that the IntelliShell preferences page writes a custom shell path and the mongorc
 * settings to the application's settings store, and that a second page built on the same SWT shell
 * shows them again. The data directory property points the settings at a JUnit temporary folder,
 * and the finally block removes every key the page writes.
 */
package t3.utils.connman.shellprefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.settings.AppSettings;
import t3.utils.shellconfig.CustomPathShell;
import t3.utils.shellconfig.MongoConfigRegistry;

class IntelliShellPreferencesPageTest {

    @TempDir
    Path dataDir;

    @Test
    void customShellAndMongorcAreSavedAndShownAgain() {
        // Set before the page is built, so the settings it reads and writes live under the
        // per-test temporary folder.
        System.setProperty("app.data.dir", dataDir.toString());
        Shell shell = new Shell(Display.getDefault());
        try {
            IntelliShellPreferencesPage page = new IntelliShellPreferencesPage(shell);
            IntelliShellPreferencesPanel panel = (IntelliShellPreferencesPanel) page.getControl();
            panel.setSelectedShell(MongoConfigRegistry.customPath("/opt/mongosh/bin/mongosh"));
            panel.setMongorcPath("/home/ann/.mongorc.js");
            panel.setMongorcEnabled(true);
            assertTrue(panel.isQueryAssistEnabled(), "query assist is on while the setting does not disable it");
            page.save();
            // Query assist is stored as its inverse flag, so "on" is saved as false; the default
            // of true means a missing key also fails this check.
            assertEquals(false, AppSettings.getInstance().getStore().getBoolean(IntelliShellPreferencesPage.DISABLE_QUERY_ASSIST, true));
            // A custom shell is stored as "custom:" followed by its path.
            assertEquals("custom:/opt/mongosh/bin/mongosh", AppSettings.getInstance().getStore().getString(IntelliShellPreferencesPage.SHELL, null));

            // A fresh page must rebuild its panel from the store, since it shares nothing with the
            // first page but the parent shell.
            IntelliShellPreferencesPage again = new IntelliShellPreferencesPage(shell);
            IntelliShellPreferencesPanel shown = (IntelliShellPreferencesPanel) again.getControl();
            assertTrue(shown.getSelectedShell() instanceof CustomPathShell);
            assertEquals("/opt/mongosh/bin/mongosh", shown.getSelectedShell().getPath());
            assertTrue(shown.hasMongorc());
        } finally {
            shell.dispose();
            // Runs even when an assertion fails, because AppSettings is a singleton whose store
            // outlives this test.
            for (String key : new String[] {IntelliShellPreferencesPage.SHELL, IntelliShellPreferencesPage.MONGORC,
                    IntelliShellPreferencesPage.MONGORC_PATH, IntelliShellPreferencesPage.AUTO_QUERY,
                    IntelliShellPreferencesPage.DISABLE_QUERY_ASSIST}) {
                AppSettings.getInstance().getStore().remove(key);
            }
        }
    }
}
