/*
 * Edits one Connection2 through working copies of its server list and tag sets, so nothing in the
 * settings changes until applyTo runs. initializeValues fills the widgets from the settings. OK
 * runs applyTo on those same settings and keeps the dialog open with a message when it returns an
 * error. Test Connection runs applyTo on a separate probe, then opens and closes a real connection
 * in the background and reports the result on the UI thread. Servers are edited in
 * ServerAddressDialog and tag sets in ActionDialog, and each replaces the working copy only when
 * that dialog returns OK.
 */
package t3.utils.connman;

import com.mongodb.TagSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.concurrent.tasks.BackgroundTask;
import t3.utils.concurrent.tasks.TaskRunner;
import t3.utils.concurrent.tasks.UiTask;
import t3.utils.connman.model.ServerAddress;
import t3.utils.connman.readpref.ReadPreferences;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageBoxes;

/**
 * Edits a connection's settings: name, servers, authentication, TLS with a root CA file, and the
 * read preference with its tag sets. OK writes the fields into the settings given; the caller
 * saves them.
 */
public class ConnectionSettingsDialog extends BaseDialog {

    /**
     * One above CLIENT_ID, so it stays apart from the standard button ids; buttonPressed sends it
     * to testConnection.
     */
    private static final int TEST_ID = IDialogConstants.CLIENT_ID + 1;

    private final Connection2 settings;
    /**
     * Working copy shown directly by the list viewer; applyTo hands it to setServers, which copies
     * it.
     */
    private final List<ServerAddress> servers;
    /**
     * Working copy, replaced as a whole when the tag set dialog returns OK.
     */
    private List<TagSet> tagSets;

    /**
     * Package-visible widgets, filled in initializeValues and read back in applyTo.
     */
    Text nameText;
    ListViewer serversViewer;
    Text replicaSetText;
    Combo authCombo;
    Text userText;
    Text passwordText;
    Text authDbText;
    Button enableCheckbox;
    Text rootCaFileText;
    private Button rootCaBrowse;
    private Button rootCaClear;
    Combo readPreferenceCombo;
    private Label tagSetsLabel;

    public ConnectionSettingsDialog(Shell parent, Connection2 settings) {
        super(parent, "ConnectionSettingsDialog", true);
        this.settings = settings;
        this.servers = new ArrayList<>(settings.getServers());
        this.tagSets = new ArrayList<>(settings.getTagSets());
        setTitle("Connection Settings");
    }

    public Connection2 getSettings() {
        return settings;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        nameText = labeledText(area, "Connection name:", SWT.BORDER);

        Group server = group(area, "Server", 3);
        serversViewer = new ListViewer(server, SWT.BORDER | SWT.V_SCROLL);
        // The list spans two columns and three rows of the three-column group, so Add, Edit and
        // Remove stack in the third column.
        GridData listData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 3);
        listData.heightHint = 60;
        serversViewer.getControl().setLayoutData(listData);
        serversViewer.setContentProvider(ArrayContentProvider.getInstance());
        serversViewer.setInput(servers);
        button(server, "Add...", SelectionListener.widgetSelectedAdapter(e -> editServer(null)));
        // With no selection, selectedServer is null and the dialog opens as it does for Add.
        button(server, "Edit...", SelectionListener.widgetSelectedAdapter(e -> editServer(selectedServer())));
        button(server, "Remove", SelectionListener.widgetSelectedAdapter(e -> {
            servers.remove(selectedServer());
            serversViewer.refresh();
        }));
        replicaSetText = labeledText(server, "Replica set name:", SWT.BORDER);

        Group auth = group(area, "Authentication", 2);
        new Label(auth, SWT.NONE).setText("Mechanism:");
        authCombo = new Combo(auth, SWT.READ_ONLY);
        // Items are added in enum order, so a combo index is an AuthMechanism ordinal;
        // initializeValues and applyTo both rely on this.
        for (AuthMechanism m : AuthMechanism.values()) {
            authCombo.add(m.getLabel());
        }
        userText = labeledText(auth, "User name:", SWT.BORDER);
        passwordText = labeledText(auth, "Password:", SWT.BORDER | SWT.PASSWORD);
        authDbText = labeledText(auth, "Authentication DB:", SWT.BORDER);

        Group tls = group(area, "TLS", 4);
        enableCheckbox = new Button(tls, SWT.CHECK);
        enableCheckbox.setText("Use TLS to connect");
        // The checkbox fills the whole four-column row, so the label, path field, Browse and Clear
        // share the next row.
        enableCheckbox.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
        enableCheckbox.addSelectionListener(new ConnectionSettingsSelectionListener(this));
        new Label(tls, SWT.NONE).setText("Root CA file:");
        rootCaFileText = new Text(tls, SWT.BORDER);
        rootCaFileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        rootCaBrowse = button(tls, "Browse...", new RootCaFileSelectionListener(this));
        rootCaClear = button(tls, "Clear", new ClearTextSelectionListener(this, rootCaFileText));

        Group read = group(area, "Read Preference", 3);
        new Label(read, SWT.NONE).setText("Mode:");
        readPreferenceCombo = new Combo(read, SWT.READ_ONLY);
        readPreferenceCombo.setItems(ReadPreferences.MODES);
        readPreferenceCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        new Label(read, SWT.NONE).setText("Tag sets:");
        tagSetsLabel = new Label(read, SWT.WRAP);
        tagSetsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Completes the second three-column row: label, tag set text, then this button.
        button(read, "Edit...", SelectionListener.widgetSelectedAdapter(e -> editTagSets()));
        return area;
    }

    private static Group group(Composite parent, String text, int columns) {
        Group g = new Group(parent, SWT.NONE);
        g.setText(text);
        g.setLayout(new GridLayout(columns, false));
        g.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        return g;
    }

    private static Text labeledText(Composite parent, String label, int style) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, style);
        // The text takes every column after its label, e.g. two in the three-column server group
        // and one in the two-column authentication group, so each label starts a new row.
        int span = ((GridLayout) parent.getLayout()).numColumns - 1;
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, span, 1);
        data.widthHint = 300;
        text.setLayoutData(data);
        return text;
    }

    private static Button button(Composite parent, String text, SelectionListener listener) {
        Button b = new Button(parent, SWT.PUSH);
        b.setText(text);
        b.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        b.addSelectionListener(listener);
        return b;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, TEST_ID, "Test Connection", false);
        // Created before the standard buttons, so Test Connection comes first in the button bar.
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == TEST_ID) {
            testConnection();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void initializeValues() {
        nameText.setText(settings.getName());
        replicaSetText.setText(settings.getReplicaSet() == null ? "" : settings.getReplicaSet());
        // Relies on the combo items being in AuthMechanism.values() order.
        authCombo.select(settings.getAuthMechanism().ordinal());
        userText.setText(settings.getUsername());
        passwordText.setText(settings.getPassword().asString());
        authDbText.setText(settings.getAuthDatabase() == null ? "" : settings.getAuthDatabase());
        // A saved root CA file checks the box even when TLS is off; otherwise its controls would
        // be disabled and applyTo would drop the file.
        enableCheckbox.setSelection(settings.isTls() || settings.getRootCaFile() != null);
        rootCaFileText.setText(settings.getRootCaFile() == null ? "" : settings.getRootCaFile());
        setControlsEnabled(enableCheckbox.getSelection());
        // On a read-only combo, setText selects an item only when the value matches one of
        // ReadPreferences.MODES.
        readPreferenceCombo.setText(settings.getReadPreference());
        showTagSets();
        super.initializeValues();
    }

    /** Enables the root CA controls, which apply only with TLS. */
    void setControlsEnabled(boolean enabled) {
        rootCaFileText.setEnabled(enabled);
        rootCaBrowse.setEnabled(enabled);
        rootCaClear.setEnabled(enabled);
    }

    private ServerAddress selectedServer() {
        return (ServerAddress) ((IStructuredSelection) serversViewer.getSelection()).getFirstElement();
    }

    private void editServer(ServerAddress existing) {
        ServerAddressDialog dialog = new ServerAddressDialog(getShell());
        if (existing != null) {
            dialog.setServer(existing);
        }
        if (dialog.open() == IDialogConstants.OK_ID) {
            if (existing != null) {
                // Replaces the first entry equal to the edited one, so the server keeps its place
                // in the list.
                servers.set(servers.indexOf(existing), dialog.getServer());
            } else {
                servers.add(dialog.getServer());
            }
            serversViewer.refresh();
        }
    }

    private void editTagSets() {
        ActionDialog dialog = new ActionDialog(getShell(), tagSets);
        if (dialog.open() == IDialogConstants.OK_ID) {
            tagSets = dialog.getTagSets();
            showTagSets();
        }
    }

    private void showTagSets() {
        // The label provider is used only for getText; tag sets are joined with single spaces, and
        // an empty list shows "(none)".
        TagSetLabelProvider labels = new TagSetLabelProvider(null);
        List<String> texts = new ArrayList<>();
        tagSets.forEach(t -> texts.add(labels.getText(t)));
        tagSetsLabel.setText(texts.isEmpty() ? "(none)" : String.join(" ", texts));
        // Lays out the group again so the label's new text gets its width.
        tagSetsLabel.getParent().layout();
    }

    /** Writes the fields into the given settings; returns an error text, or null when they are valid. */
    String applyTo(Connection2 target) {
        // Every check runs before any field is written, so an error leaves target unchanged; the
        // message of the first failing check is returned.
        if (nameText.getText().isBlank()) {
            return "Enter a name for the connection.";
        }
        if (servers.isEmpty()) {
            return "Add the server to connect to.";
        }
        // No selection (index -1) is read as index 0.
        AuthMechanism mechanism = AuthMechanism.values()[Math.max(0, authCombo.getSelectionIndex())];
        // X.509 and no authentication are the only mechanisms accepted without a user name.
        if (mechanism != AuthMechanism.NONE && mechanism != AuthMechanism.X509 && userText.getText().isBlank()) {
            return "Enter the user name for " + mechanism.getLabel() + ".";
        }
        target.setName(nameText.getText().trim());
        target.setServers(servers);
        target.setReplicaSet(replicaSetText.getText().isBlank() ? null : replicaSetText.getText().trim());
        target.setAuthMechanism(mechanism);
        // NONE clears the user and password, so the URI and the saved file carry no leftover
        // credentials.
        target.setUsername(mechanism == AuthMechanism.NONE ? "" : userText.getText().trim());
        target.setPassword(Password.of(mechanism == AuthMechanism.NONE ? "" : passwordText.getText()));
        target.setAuthDatabase(authDbText.getText().isBlank() ? null : authDbText.getText().trim());
        target.setTls(enableCheckbox.getSelection());
        // The root CA file is kept only with TLS, and setRootCaFile turns a blank path into null.
        target.setRootCaFile(enableCheckbox.getSelection() ? rootCaFileText.getText() : null);
        target.setReadPreference(readPreferenceCombo.getText());
        // A primary mode drops the tag sets, which matches toUri writing them only for other
        // modes.
        target.setTagSets("primary".equals(readPreferenceCombo.getText()) ? List.of() : tagSets);
        return null;
    }

    @Override
    protected void okPressed() {
        // Writes into the dialog's own settings; the caller saves them after OK.
        String error = applyTo(settings);
        if (error != null) {
            MessageBoxes.showError(getShell(), "Connection Settings", error);
            return;
        }
        super.okPressed();
    }

    /** Opens a connection with the entered settings in the background and reports the outcome. */
    private void testConnection() {
        // A copy keeps the id and the fields this dialog doesn't show, such as SSH, parent and
        // colours; empty settings are used while there are no saved servers. Either way, the
        // dialog's settings stay untouched by a test.
        Connection2 probe = settings.getServers().isEmpty() ? new Connection2() : settings.copy();
        String error = applyTo(probe);
        if (error != null) {
            MessageBoxes.showError(getShell(), "Test Connection", error);
            return;
        }
        StatusRecorder status = new StatusRecorder();
        // Stays disabled until the UI task runs, so only one test is in flight at a time.
        getButton(TEST_ID).setEnabled(false);
        TaskRunner.execute(new BackgroundTask() {
            @Override
            public String getTitle() {
                return "Test connection " + probe.getName();
            }

            @Override
            public void runInBackground() {
                // A real connect followed by close; the UI task reads the failure and its cause
                // from status.
                Connection c = new Connection(probe);
                c.connect();
                c.close();
            }
        }, status, new UiTask() {
            @Override
            public void run() {
                // The dialog may have closed while the test ran, and then there is no shell to
                // report to.
                if (getShell() == null || getShell().isDisposed()) {
                    return;
                }
                getButton(TEST_ID).setEnabled(true);
                if (status.isFailed()) {
                    MessageBoxes.showError(getShell(), "Test Connection", "Connection failed:\n\n" + status.getCause().getMessage());
                } else {
                    MessageBoxes.showInfo(getShell(), "Test Connection", "Connected to " + probe.getServerName() + ".");
                }
            }
        });
    }
}
