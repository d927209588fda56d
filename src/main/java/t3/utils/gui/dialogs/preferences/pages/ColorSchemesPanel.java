/*
 * Two Tab objects each tie a settings key to a checkbox and a ColorSchemeEditor, and each editor
 * starts with the scheme kept under its key or else the built-in defaults. loadSettings sets each
 * checkbox from the stored scheme and turns the editor on or off with it. save writes each tab's
 * scheme to the settings store as JSON under its key.
 */
package t3.utils.gui.dialogs.preferences.pages;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.pmw.tinylog.Logger;

import com.google.gson.Gson;

import t3.utils.gui.colorscheme.ColorScheme;
import t3.utils.gui.colorscheme.ColorSchemeEditor;
import t3.utils.gui.colorscheme.EditorFieldType;
import t3.utils.gui.dialogs.preferences.PanelBase;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import utils.document.FieldType;

/**
 * The colour schemes: one tab for the colours of field types in documents and one for the code
 * editor's syntax colours, each edited with a {@link ColorSchemeEditor} and kept in the settings.
 */
public class ColorSchemesPanel extends PanelBase {

    /**
     * Settings keys under which the two schemes are kept as JSON maps.
     */
    static final String FIELD_TYPES_KEY = "colors.fieldTypes";
    static final String EDITOR_KEY = "colors.editor";

    private Tab fieldTypes;
    private Tab editor;

    public ColorSchemesPanel(Composite parent) {
        super(parent);
    }

    /** One scheme's tab: its "use colours" checkbox and editor. */
    private final class Tab {
        final String key;
        Button enabled;
        final ColorSchemeEditor schemeEditor;

        Tab(TabFolder folder, String title, String key, List colorables, ColorScheme defaults) {
            this.key = key;
            Composite page = new Composite(folder, SWT.NONE);
            page.setLayout(GridLayoutFactory.create().build());
            TabItem item = new TabItem(folder, SWT.NONE);
            item.setText(title);
            item.setControl(page);
            // Read before the editor is made, so the editor opens on the stored colours, or on the
            // defaults when none can be read.
            ColorScheme scheme = ColorSchemesPanel.load(key, defaults);
            String text = "Use colours for " + title.toLowerCase();
            // addSearchable runs the supplier at once, so enabled is set before the listener below
            // uses it.
            addSearchable(() -> {
                enabled = new Button(page, SWT.CHECK);
                enabled.setText(text);
                return new Pair<>(text, enabled);
            });
            schemeEditor = new ColorSchemeEditor(page, colorables, defaults, scheme, false);
            // Unchecking the box disables the editor at once; the stored flag changes only on
            // save.
            enabled.addListener(SWT.Selection, e -> schemeEditor.setEnabled(enabled.getSelection()));
        }

        void load() {
            // With null defaults, a missing or unreadable scheme comes back as null, and that case
            // turns colours on.
            ColorScheme stored = ColorSchemesPanel.load(key, null);
            boolean on = stored == null || stored.isColorsEnabled();
            enabled.setSelection(on);
            schemeEditor.setEnabled(on);
        }

        void save() {
            ColorScheme scheme = new ColorScheme(enabled.getSelection(), schemeEditor.getColorMapping());
            // Stores the scheme's map form, which load reads back through ColorScheme.fromMap.
            AppSettings.getInstance().getStore().setString(key, new Gson().toJson(scheme.toMap()));
        }
    }

    @Override
    protected void createContents(Composite parent) {
        TabFolder folder = new TabFolder(parent, SWT.TOP);
        folder.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
        control = folder;
        fieldTypes = new Tab(folder, "Field types", FIELD_TYPES_KEY, Arrays.asList(FieldType.getSelectableTypes()),
                ColorScheme.createFieldTypeScheme());
        editor = new Tab(folder, "Code editor", EDITOR_KEY, Arrays.asList(EditorFieldType.values()),
                ColorScheme.createEditorTypeScheme());
        loadSettings();
    }

    @Override
    protected void loadSettings() {
        fieldTypes.load();
        editor.load();
    }

    @Override
    public void save() {
        fieldTypes.save();
        editor.save();
    }

    /** The scheme kept under the key, or the defaults when none is kept or it cannot be read. */
    static ColorScheme load(String key, ColorScheme defaults) {
        // A missing key gives null, which means no scheme is kept under it.
        String json = AppSettings.getInstance().getStore().getString(key, null);
        if (json == null) {
            return defaults;
        }
        try {
            // Any failure to parse or convert is logged and treated like a missing scheme.
            return ColorScheme.fromMap(new Gson().fromJson(json, Map.class));
        } catch (RuntimeException e) {
            Logger.warn(e, "Colour scheme {} could not be read", key);
            return defaults;
        }
    }
}
