package t3.eldanex.gui.tabs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.auth.parse.EditorCompletion;
import t3.utils.editor.JsonSyntax;
import t3.utils.editor.text.JsonEditor;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.state.ReadyAware;
import t3.utils.state.SettingsMap;

/**
 * A stage tab of the map-reduce screen: its controls, the parameters of the job they give, and
 * their saved state (editors bound under a name).
 */
public abstract class BaseTab extends Composite implements ReadyAware {

    /** The screen the tab belongs to. */
    final Screen screen;
    /** The tab's item in the screen's stage tabs. */
    protected final CTabItem tabItem;
    /**
     * Insertion order keeps state writes and restores in the order the editors were bound.
     */
    private final Map<String, JsonEditor> bound = new LinkedHashMap<>();
    /**
     * Each default is the editor's text at the moment of binding.
     */
    private final Map<String, String> defaults = new LinkedHashMap<>();

    protected BaseTab(Screen screen) {
        // The tab is made inside the stages folder and then becomes the control of its own item
        // there.
        super(screen.stagesFolder, SWT.NONE);
        this.screen = screen;
        setLayout(new GridLayout(1, false));
        tabItem = new CTabItem(screen.stagesFolder, SWT.NONE);
        tabItem.setControl(this);
        // getTabName runs before any subclass field is set, so a subclass that returns a field
        // gives null here and must set the text itself.
        if (getTabName() != null) {
            tabItem.setText(getTabName());
        }
    }

    public abstract String getTabName();

    /** Puts the tab's part of the job parameters into dest; returns the errors found instead. */
    protected abstract List<String> collectParameters(Map<String, Object> dest);

    /** Called when the tab is brought to front or leaves it. */
    public void setActive(boolean active) {
        if (active) {
            // Only activation selects the item; leaving the tab does nothing here.
            screen.stagesFolder.setSelection(tabItem);
        }
    }

    /** A code editor for a function. */
    protected JsonEditor createEditor(Composite parent) {
        JsonEditor editor = new JsonEditor(parent, SWT.BORDER, JsonSyntax.MEGASHELL, 0);
        // Completion uses the connection, database and collection current when the editor is made.
        EditorCompletion.attachShell(editor.getViewer().getTextWidget(), screen.getConnection(), screen.getDatabaseName(),
                screen.getCollectionName());
        return editor;
    }

    /** Keeps the editor's text in the tab's state under the name; its text now is its default. */
    protected void bindControl(JsonEditor editor, String key) {
        bound.put(key, editor);
        defaults.put(key, editor.getText());
    }

    /** A button that opens the help on the topic. */
    protected Button addHelpButton(Composite parent, String topic) {
        Button help = new Button(parent, SWT.PUSH);
        help.setText("?");
        help.setToolTipText(topic);
        help.addListener(SWT.Selection, e -> {
            String address = System.getProperty("app.link.help");
            // The info box shows when the setting is missing or blank, and also when launching
            // fails.
            if (address == null || address.isBlank() || !Program.launch(address)) {
                MessageBoxes.showInfo(getShell(), topic, "No help address is set (setting app.link.help).");
            }
        });
        return help;
    }

    /** Gives the bound editors their default text back. */
    protected void setUpDefaults() {
        // Every key in defaults is also in bound, since bindControl puts both.
        defaults.forEach((key, text) -> bound.get(key).setText(text));
    }

    /** A new tab is complete. */
    protected void afterCreate() {
        // Defaults are applied before the tab counts as ready.
        setUpDefaults();
        markReady();
    }

    /** Writes the bound editors' text into the state. */
    protected void fillState(SettingsMap state) {
        bound.forEach((key, editor) -> state.put(key, editor.getText()));
    }

    /** Writes whether the tab is the selected one into the state. */
    protected void storeTabState(SettingsMap state) {
        // The value stored is a Boolean.
        state.put("selected", screen.stagesFolder.getSelection() == tabItem);
    }

    /** Gives the bound editors the text of the state. */
    protected void applyState(SettingsMap state) {
        bound.forEach((key, editor) -> {
            // A missing key or a value that is not a String leaves the editor's text.
            if (state.get(key) instanceof String) {
                editor.setText((String) state.get(key));
            }
        });
        // Only a stored true selects the tab; false or missing leaves the selection alone.
        if (Boolean.TRUE.equals(state.get("selected"))) {
            screen.stagesFolder.setSelection(tabItem);
        }
    }

    @Override
    public void dispose() {
        // The item goes first, so the folder drops it before its control is disposed.
        tabItem.dispose();
        super.dispose();
    }
}
