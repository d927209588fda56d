package t3.eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

import app.utils.ExternalLinks;
import t3.utils.tree.BaseNode;

/**
 * Carries out the main window's menu and tool bar commands.
 */
public class MainController {

    final AppWindow appWindow;

    MainController(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    public void showAboutDialog() {
        message(SWT.ICON_INFORMATION, "About",
                "Mongo Desktop\nA desktop tool for MongoDB databases.\n\nJava " + System.getProperty("java.version")
                        + ", SWT " + SWT.getVersion() + " (" + SWT.getPlatform() + ")");
    }

    public void openConnectionManager() {
        appWindow.getConnectionStore().openConnectionManager();
    }

    public void importConnections() {
        appWindow.getConnectionStore().importConnections();
    }

    public void exportConnections() {
        appWindow.getConnectionStore().exportConnections();
    }

    public void editNode(boolean hasAlias) {
        appWindow.getConnectionStore().editNode(hasAlias);
    }

    /** The listener of a connection tree node's "Edit Alias" menu item. */
    public SelectionListener nodeEditListener(BaseNode node) {
        return new OwnerSelectionListenerNode(this, node);
    }

    public void exportData() {
        notInBuild("Data export");
    }

    /** Saves what the active tab holds (a collection tab: its query). */
    public void save() {
        if (!TabCommands.save(appWindow)) {
            message(SWT.ICON_INFORMATION, "Save", "The active tab has nothing to save.");
        }
    }

    MainController getMainController() {
        return this;
    }

    /** The tree node of the open connection of that name, null when none is open. */
    public t3.utils.tree.ConnectionNode findConnection(String connectionName) {
        for (t3.utils.tree.ConnectionNode node : appWindow.getConnectionStore().getTree().getConnectionNodes()) {
            if (node.getConnection() != null && node.getConnection().getName().equals(connectionName)) {
                return node;
            }
        }
        return null;
    }

    /** Selects the collection in the connection tree and shows it. */
    public void selectCollection(t3.utils.tree.CollectionNode collection) {
        appWindow.getConnectionStore().getTree().getViewer()
                .setSelection(new org.eclipse.jface.viewers.StructuredSelection(collection), true);
    }

    public void openHelp() {
        openLink("help", "help");
    }

    public void openFeedback() {
        openLink("feedback", "feedback");
    }

    public void checkForUpdates() {
        openLink("updates", "updates");
    }

    /** Lists the keyboard shortcuts of the main window's menu. */
    public void showKeyboardShortcuts() {
        List<String> lines = new ArrayList<>();
        collectShortcuts(appWindow.getShellInstance().getMenuBar(), lines);
        message(SWT.ICON_INFORMATION, "Keyboard Shortcuts", String.join("\n", lines));
    }

    /** Opens a copy of the active tab (a double click on a tab). */
    public void openNewTab() {
        if (!TabCommands.openNewTab(appWindow)) {
            message(SWT.ICON_INFORMATION, "New Tab", "The active tab cannot be opened again.");
        }
    }

    public void close() {
        appWindow.closeActiveTab();
    }

    /** Copies the selection of the focused text control to the clipboard. */
    public void copy() {
        Control focus = appWindow.getShellInstance().getDisplay().getFocusControl();
        if (focus instanceof Text text) {
            text.copy();
        } else if (focus instanceof StyledText styled) {
            styled.copy();
        } else if (focus instanceof Combo combo) {
            combo.copy();
        }
    }

    /** Deletes the selection of the focused editable text control, or the character after the caret. */
    public void delete() {
        Control focus = appWindow.getShellInstance().getDisplay().getFocusControl();
        if (focus instanceof Text text && text.getEditable()) {
            Point selection = text.getSelection();
            if (selection.x == selection.y) {
                text.setSelection(selection.x, selection.x + 1);
            }
            text.insert("");
        } else if (focus instanceof StyledText styled && styled.getEditable()) {
            styled.invokeAction(ST.DELETE_NEXT);
        }
    }

    /** Reads the selected connection tree nodes (or all connections) again from the server. */
    public void refresh() {
        appWindow.getConnectionStore().getTree().refresh();
        appWindow.getShellInstance().redraw();
    }

    public void updateLayout() {
        appWindow.getShellInstance().layout(true, true);
    }

    private static void collectShortcuts(Menu menu, List<String> lines) {
        if (menu == null) {
            return;
        }
        for (MenuItem item : menu.getItems()) {
            collectShortcuts(item.getMenu(), lines);
            String text = item.getText();
            int tab = text.indexOf('\t');
            if (tab > 0) {
                lines.add(text.substring(tab + 1) + "\t" + text.substring(0, tab).replace("&", "").replace("...", ""));
            }
        }
    }

    private void openLink(String property, String what) {
        String address = ExternalLinks.address(property);
        if (address == null || address.isBlank()) {
            message(SWT.ICON_WARNING, "No address", "No address is set for " + what + " (setting " + ExternalLinks.SETTING_PREFIX + property + " in the settings file, or -D"
                    + ExternalLinks.PROPERTY_PREFIX + property + ").");
        } else if (!Program.launch(address)) {
            message(SWT.ICON_ERROR, "Cannot open link", "No program could open " + address + ".");
        }
    }

    private void notInBuild(String what) {
        message(SWT.ICON_INFORMATION, "Not available", what + " is not part of this build yet.");
    }

    private void message(int icon, String title, String text) {
        MessageBox box = new MessageBox(appWindow.getShellInstance(), icon | SWT.OK);
        box.setText(title);
        box.setMessage(text);
        box.open();
    }
}
