/*
 * Checks that the colour-scheme page's Set all to none action survives the whole save path. The
 * toolbar action is fired, the proxy page is checked for validation problems, and the dialog's
 * default button is pressed. The settings file is then read back both as raw text and through
 * ColorSchemesPanel.load. The file is snapshotted first and restored or deleted in finally, so the
 * stored settings end as they began.
 */
package t3.utils.gui.dialogs.preferences.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import t3.utils.gui.colorscheme.ColorScheme;
import t3.utils.gui.colorscheme.PresetColor;
import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;
import t3.utils.settings.PropertyStoreFormat;
import utils.document.FieldType;

class ColorSchemesPanelTest {

    @BeforeAll
    static void keepSettingsOutOfHome() throws IOException {
        // Only set when absent, so a data directory given by the caller takes precedence.
        if (System.getProperty("app.data.dir") == null) {
            System.setProperty("app.data.dir", Files.createTempDirectory("prefs").toString());
        }
    }

    /**
     * Finds a tool item by exact text, depth-first, and returns null when nothing matches.
     * ToolItems are not Controls, so toolbars are searched through getItems() and other composites
     * through their children.
     */
    static ToolItem item(Control root, String text) {
        if (root instanceof ToolBar) {
            for (ToolItem item : ((ToolBar) root).getItems()) {
                if (text.equals(item.getText())) {
                    return item;
                }
            }
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                ToolItem found = item(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void settingAllFieldTypesToNoneIsKeptInTheSettingsFile() throws IOException {
        Path file = AppSettings.getInstance().getStore().getFile();
        byte[] before = Files.exists(file) ? Files.readAllBytes(file) : null;
        Shell parent = new Shell(Display.getDefault());
        try {
            PreferencesDialog dialog = new PreferencesDialog(parent);
            dialog.show(PreferencePageId.COLORS, false);
            item(dialog.getPage(PreferencePageId.COLORS).getControl(), "Set all to none").notifyListeners(SWT.Selection, null);
            // A null result means the proxy page reports no problem, checked here so that a later
            // failure points at the colour page and not at another page.
            assertNull(dialog.getPage(PreferencePageId.PROXY).validate());
            // The default button is triggered through its selection event, much as pressing Enter
            // in the dialog would.
            dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, null);

            PropertyStore read = PropertyStore.open(file, PropertyStoreFormat.createDefaultFormat());
            // The raw stored string must contain the quoted NONE value, showing the choice is
            // written out and not dropped.
            assertTrue(read.getString(ColorSchemesPanel.FIELD_TYPES_KEY, "").contains("\"NONE\""));
            ColorScheme scheme = ColorSchemesPanel.load(ColorSchemesPanel.FIELD_TYPES_KEY, null);
            assertEquals(PresetColor.NONE, scheme.getOption(FieldType.STRING));
            // ARRAY is read through getEffectiveOption, so NONE must also hold where the option is
            // resolved rather than read directly.
            assertEquals(PresetColor.NONE, scheme.getEffectiveOption(FieldType.ARRAY));
        } finally {
            parent.dispose();
            if (before != null) {
                Files.write(file, before);
            } else {
                Files.deleteIfExists(file);
            }
        }
    }
}
