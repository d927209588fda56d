package t3.common.license.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import t3.common.license.LicenseManager;
import t3.common.license.registered.LicenseKeyParser;

class ImportLicenseDialogTest {

    static final String KEY = "--- BEGIN LICENSE KEY ---\nQUJDREVGR0g=\n--- END LICENSE KEY ---";

    @Test
    void malformedLegacyKeyIsRefusedAsCorruptedAndNothingIsStored() {
        Display display = Display.getDefault();
        Shell parent = new Shell(display);
        ImportLicenseDialog dialog = new ImportLicenseDialog(parent);
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            List<Text> fields = find(dialog.getShell(), Text.class);
            fields.get(0).setText("Ada");
            fields.get(1).setText("Lovelace");
            fields.get(2).setText("ada@example.org");
            dialog.licenseKeyField.setText("this is not a license key");

            AtomicReference<String> shown = new AtomicReference<>();
            display.asyncExec(() -> {
                for (Shell shell : display.getShells()) {
                    if ("Error".equals(shell.getText())) {
                        shown.set(find(shell, Link.class).get(0).getText());
                        shell.close();
                    }
                }
            });
            Button submit = find(dialog.getShell(), Button.class).stream()
                    .filter(b -> "Submit".equals(b.getText())).findFirst().orElseThrow();
            submit.notifyListeners(SWT.Selection, new Event());

            assertTrue(shown.get().startsWith("Your license key seems to be corrupted."), shown.get());
            assertFalse(dialog.getShell() == null || dialog.getShell().isDisposed(), "the dialog stays open");
            assertTrue(new LicenseManager().getCurrentLicense().isNone());
        } finally {
            dialog.close();
            parent.dispose();
        }
    }

    @Test
    void keysAreTakenFromPastedTextAndNoneOfThemPasses() {
        LicenseManager manager = new LicenseManager();
        assertEquals(KEY, LicenseKeyParser.parse("Dear customer, here is your key:\n\n  " + KEY.replace("\n", "  \n") + "\n\nRegards"));
        assertTrue(manager.loadLicense(" ").isNone());
        assertThrows(SecurityException.class, () -> manager.loadLicense("QUJDREVGR0g="));
        assertThrows(SecurityException.class, () -> manager.loadLicense(KEY), "a well-formed key is refused too");

        String newer = KEY.replace("BEGIN LICENSE KEY", "BEGIN LICENSE KEY V2");
        assertTrue(manager.isNewerVersionKey(newer));
        assertFalse(manager.isNewerVersionKey(KEY));
        assertThrows(IllegalArgumentException.class, () -> manager.loadLicense(newer));
    }

    static <T> List<T> find(Control control, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }
}
