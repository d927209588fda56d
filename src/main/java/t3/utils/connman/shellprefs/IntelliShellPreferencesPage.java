/*
 * Preferences page that builds an IntelliShellPreferencesPanel and moves its values to and from
 * the application's property store. createContents creates the panel and fills it from the store
 * at once. save writes the panel back under the same keys. The AUTO_QUERY key has three states:
 * absent means no choice, otherwise it holds true or false.
 */
package t3.utils.connman.shellprefs;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.dialogs.preferences.PanelBase;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;
import t3.utils.shellconfig.MongoConfig;
import t3.utils.shellconfig.MongoConfigRegistry;

/**
 * The IntelliShell page of the preferences dialog: the {@link IntelliShellPreferencesPanel},
 * kept in the program's settings.
 */
public class IntelliShellPreferencesPage extends PanelBase {

    static final String SHELL = "intellishell.shell";
    static final String MONGORC = "intellishell.mongorc";
    static final String MONGORC_PATH = "intellishell.mongorc.path";
    static final String AUTO_QUERY = "intellishell.autoQuery";
    static final String DISABLE_QUERY_ASSIST = "intellishell.disableQueryAssist";

    private IntelliShellPreferencesPanel panel;

    public IntelliShellPreferencesPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        panel = new IntelliShellPreferencesPanel(parent);
        control = panel;
        loadSettings();
    }

    private static PropertyStore store() {
        return AppSettings.getInstance().getStore();
    }

    @Override
    protected void loadSettings() {
        PropertyStore store = store();
        panel.setSelectedShell(MongoConfigRegistry.parse(store.getString(SHELL, null)));
        panel.setMongorcPath(store.getString(MONGORC_PATH, ""));
        panel.setMongorcEnabled(store.getBoolean(MONGORC, false));
        String auto = store.getString(AUTO_QUERY, null);
        // A missing key stays null rather than false, so the panel can tell unset from off. save
        // mirrors this by removing the key.
        panel.setAutomaticQuery(auto == null ? null : Boolean.valueOf(auto));
        panel.setDisableQueryAssist(store.getBoolean(DISABLE_QUERY_ASSIST, false));
    }

    @Override
    public void save() {
        PropertyStore store = store();
        MongoConfig shell = panel.getSelectedShell();
        // With no shell selected, the previous SHELL value is kept rather than cleared.
        if (shell != null) {
            store.setString(SHELL, shell.toSetting());
        }
        store.setBoolean(MONGORC, panel.hasMongorc());
        store.setString(MONGORC_PATH, panel.getMongorcPath());
        Boolean auto = panel.getAutomaticQuery();
        if (auto == null) {
            store.remove(AUTO_QUERY);
        } else {
            store.setBoolean(AUTO_QUERY, auto);
        }
        // The stored flag is the inverse of the panel's enabled state, matching the
        // setDisableQueryAssist call in loadSettings.
        store.setBoolean(DISABLE_QUERY_ASSIST, !panel.isQueryAssistEnabled());
    }
}
