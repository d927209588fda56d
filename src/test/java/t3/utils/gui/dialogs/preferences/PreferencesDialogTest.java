/*
 * Drives the preferences dialog through its SWT widgets on a real display to check three things:
 * OK writes the proxy page to the settings file, Cancel after a connectivity test leaves the proxy
 * in force as saved, and an invalid port blocks saving. Each test snapshots the settings file
 * before it runs. Afterwards it writes the snapshot back, or deletes the file if there was none,
 * so every test starts from the same stored state. Widgets are found by a depth-first walk in
 * child order, so the tests rely on the page's layout: the first combo is the protocol and the
 * first two text fields are host and port.
 */
package t3.utils.gui.dialogs.preferences;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.utils.gui.dialogs.preferences.pages.PreferencePageId;
import t3.utils.net.ProxyInfo;
import t3.utils.net.ProxyProtocol;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;
import t3.utils.settings.PropertyStoreFormat;
import t3.utils.settings.proxy.ProxySettings;

class PreferencesDialogTest {

    private Shell parent;
    private Path file;
    private byte[] before;

    @BeforeAll
    static void keepSettingsOutOfHome() throws IOException {
        // The data directory is redirected to a new temporary folder only when none was given, so
        // a run that sets app.data.dir itself keeps its own; this runs once, before any test
        // reaches AppSettings.
        if (System.getProperty("app.data.dir") == null) {
            System.setProperty("app.data.dir", Files.createTempDirectory("prefs").toString());
        }
    }

    @BeforeEach
    void open() throws IOException {
        file = AppSettings.getInstance().getStore().getFile();
        // A null snapshot records that no file existed, which restore() turns into a delete rather
        // than a write.
        before = Files.exists(file) ? Files.readAllBytes(file) : null;
        parent = new Shell(Display.getDefault());
    }

    @AfterEach
    void restore() throws IOException {
        parent.dispose();
        if (before != null) {
            Files.write(file, before);
        } else {
            Files.deleteIfExists(file);
        }
    }

    static <T extends Control> List<T> find(Control root, Class<T> type, List<T> found) {
        // Controls styled SWT.SEARCH are skipped, so a search field is not counted among the Text
        // widgets and cannot shift the indexes showProxyPage relies on; matches are added to the
        // caller's list, which is also returned.
        if (type.isInstance(root) && (root.getStyle() & SWT.SEARCH) == 0) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                find(child, type, found);
            }
        }
        return found;
    }

    static Button button(Control root, String text) {
        // The label must match exactly, and orElseThrow raises NoSuchElementException when no
        // button has it, so a renamed label fails the test at this lookup.
        return find(root, Button.class, new ArrayList<>()).stream().filter(b -> b.getText().equals(text)).findFirst()
                .orElseThrow();
    }

    static void click(Button b) {
        // notifyListeners changes no widget state, so the selection is set first and listeners
        // reading getSelection() see a check box as checked; passing null makes SWT create an
        // empty Event.
        b.setSelection(true);
        b.notifyListeners(SWT.Selection, null);
    }

    /** Opens the dialog on the proxy page, with the proxy on and the protocol, host and port given. */
    static Control showProxyPage(PreferencesDialog dialog, int protocol, String host, String port) {
        // The widgets are driven as soon as show returns, so the dialog must already be open and
        // responsive at that point.
        dialog.show(false);
        Control page = dialog.getPage(PreferencePageId.PROXY).getControl();
        click(button(page, "Use proxy server configuration"));
        // Index 1 is saved as SOCKS, as the first test's assertion on ProxyInfo shows; index 0 is
        // used where only the port matters.
        find(page, Combo.class, new ArrayList<>()).get(0).select(protocol);
        List<Text> texts = find(page, Text.class, new ArrayList<>());
        texts.get(0).setText(host);
        texts.get(1).setText(port);
        return page;
    }

    @Test
    void okSavesTheProxyPageToTheSettingsFileAndTheNextDialogShowsIt() throws IOException {
        PreferencesDialog dialog = new PreferencesDialog(parent);
        Control page = showProxyPage(dialog, 1, "proxy.example", "3128");
        click(button(page, "System proxy config."));
        click(button(dialog.getShell(), "OK"));
        // A disposed shell shows that OK accepted the values and closed the dialog.
        assertTrue(dialog.getShell().isDisposed());

        // The file is read through a new store rather than AppSettings.getInstance(), so the
        // assertions check what reached the disk, not the in-memory singleton.
        AppSettings read = new AppSettings(PropertyStore.open(file, PropertyStoreFormat.createDefaultFormat()));
        assertTrue(read.isProxyEnabled());
        assertEquals(new ProxyInfo(ProxyProtocol.SOCKS, "proxy.example", 3128), read.getProxy());
        // This holds because the System proxy config. button was clicked before OK.
        assertTrue(read.isServiceProxySeparate());

        // A second dialog must take its initial values from the saved settings, so the host and
        // port typed earlier have to reappear.
        PreferencesDialog again = new PreferencesDialog(parent);
        again.show(false);
        List<Text> shown = find(again.getPage(PreferencePageId.PROXY).getControl(), Text.class, new ArrayList<>());
        assertEquals("proxy.example", shown.get(0).getText());
        assertEquals("3128", shown.get(1).getText());
        // The second dialog is never confirmed, so its shell is disposed directly.
        again.getShell().dispose();
    }

    @Test
    void aConnectivityTestThenCancelLeavesTheRunningProxyAsSaved() {
        ProxyInfo saved = AppSettings.getInstance().getProxy();
        PreferencesDialog dialog = new PreferencesDialog(parent);
        Control page = showProxyPage(dialog, 1, "unsaved.example", "3128");

        // the progress dialog, and the error dialog of the refused connection, are closed
        Display display = Display.getDefault();
        Runnable closeOthers = new Runnable() {
            public void run() {
                for (Shell s : display.getShells()) {
                    if (s != parent && s != dialog.getShell()) {
                        s.close();
                    }
                }
                // Rescheduling itself every 100 ms keeps the sweep going for as long as the click
                // runs nested event loops; it stops only when cancelled below.
                display.timerExec(100, this);
            }
        };
        // The first run is queued before the click because the click does not return while those
        // extra shells stay open.
        display.timerExec(100, closeOthers);
        click(button(page, "Test connectivity"));
        // A negative delay cancels the pending run of closeOthers, so it cannot close shells in
        // later tests.
        display.timerExec(-1, closeOthers);
        click(button(dialog.getShell(), "Cancel"));

        // The check is made on ProxySettings rather than on the file, because the point is that
        // the unsaved host used for the test connection does not remain the proxy in force.
        assertEquals(saved, ProxySettings.getInstance().getProxy());
    }

    @Test
    void okWithAPortOutOfRangeShowsTheProblemAndSavesNothing() throws IOException {
        PreferencesDialog dialog = new PreferencesDialog(parent);
        // 70000 is above 65535, the largest TCP port. The file is snapshotted after the page is
        // filled but before OK, so the comparison below covers only what OK does.
        Control page = showProxyPage(dialog, 0, "proxy.example", "70000");
        byte[] saved = Files.exists(file) ? Files.readAllBytes(file) : null;

        List<String> shown = new ArrayList<>();
        Display display = Display.getDefault();
        // The runnable can only run once the click below enters an event loop, such as the one of
        // the Network message box; it records that box and closes it so the click can return.
        display.asyncExec(() -> {
            for (Shell s : display.getShells()) {
                if (s.getText().equals("Network")) {
                    shown.add(s.getText());
                    s.close();
                }
            }
        });
        click(button(dialog.getShell(), "OK"));

        // One Network entry shows the problem was reported once, the open dialog shows OK did not
        // close it, and identical file bytes show nothing was written.
        assertEquals(List.of("Network"), shown);
        assertFalse(dialog.getShell().isDisposed());
        assertArrayEquals(saved, Files.exists(file) ? Files.readAllBytes(file) : null);
        dialog.getShell().dispose();
    }
}
