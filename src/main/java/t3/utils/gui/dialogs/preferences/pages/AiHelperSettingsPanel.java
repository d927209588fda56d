/*
 * Keeps one string array per provider in values, filled from AiHelperSettings by loadSettings; the
 * four text fields show only the array of the provider in shown. Switching provider copies the
 * fields back into the current array before showing the next one, and validate and save do the
 * same first, so visible edits are not lost. validate checks every provider's temperature and, at
 * the first bad one, switches the combo and fields to that provider. save writes every array back
 * and then fires the settings' change notice.
 */
package t3.utils.gui.dialogs.preferences.pages;

import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.llm.LlmProvider;
import t3.utils.gui.dialogs.preferences.PanelBase;
import t3.utils.gui.dialogs.preferences.ValidationError;
import t3.utils.prefs.ai.AiHelperSettings;
import t3.utils.security.secrets.SecretChars;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The AI Helper page: whether the helper is on, the provider it asks, and that provider's API
 * key, model, endpoint and temperature ({@link AiHelperSettings}). The fields show one provider at
 * a time; what is typed for each provider is kept until OK saves them all.
 */
public class AiHelperSettingsPanel extends PanelBase {

    /**
     * Field labels in the index order used by fields and by every array in values: 0 key, 1 model,
     * 2 endpoint, 3 temperature.
     */
    private static final String[] FIELDS = {"API key:", "Model:", "Endpoint:", "Temperature:"};

    private Button enabledButton;
    private Combo providerCombo;
    // Set in createContents, which the superclass constructor runs before field initializers.
    private Text[] fields;
    /**
     * One array per provider, indexed as FIELDS; the shown provider's array is out of date until
     * keepShown copies the fields into it.
     */
    private Map<LlmProvider, String[]> values;
    /**
     * The provider whose values are in the fields, or null right after loading, when the fields
     * hold nothing to keep.
     */
    private LlmProvider shown;

    public AiHelperSettingsPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContents(Composite parent) {
        fields = new Text[FIELDS.length];
        values = new EnumMap<>(LlmProvider.class);
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().setMargins(25, 10).setSpacing(10, 10).setColumns(2).build());
        composite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());
        control = composite;
        addSearchable(() -> {
            Label header = new Label(composite, SWT.NONE);
            header.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            String text = "AI Helper";
            header.setText(text);
            header.setLayoutData(GridDataBuilder.createFill().setSpan(2, 1).build());
            return new Pair<>(text, header);
        });
        addSearchable(() -> {
            enabledButton = new Button(composite, SWT.CHECK);
            String text = "Enable the AI Helper";
            enabledButton.setText(text);
            enabledButton.setLayoutData(GridDataBuilder.createFill().setSpan(2, 1).build());
            return new Pair<>(text, enabledButton);
        });
        addSearchable(() -> {
            Label label = new Label(composite, SWT.NONE);
            String text = "Provider:";
            label.setText(text);
            return new Pair<>(text, label);
        });
        providerCombo = new Combo(composite, SWT.READ_ONLY);
        for (LlmProvider provider : LlmProvider.values()) {
            providerCombo.add(provider.getProviderName());
        }
        // Combo rows are added in LlmProvider.values() order, so a row index is also the
        // provider's ordinal.
        providerCombo.addListener(SWT.Selection, e -> show(LlmProvider.values()[providerCombo.getSelectionIndex()]));
        for (int i = 0; i < FIELDS.length; i++) {
            String text = FIELDS[i];
            addSearchable(() -> {
                Label label = new Label(composite, SWT.NONE);
                label.setText(text);
                return new Pair<>(text, label);
            });
            // Only the API key field, index 0, masks what is typed.
            fields[i] = new Text(composite, SWT.BORDER | SWT.SINGLE | (i == 0 ? SWT.PASSWORD : SWT.NONE));
            fields[i].setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        }
        fields[2].setMessage("The service's address");
        fields[3].setMessage("The service's default");
        Label note = new Label(composite, SWT.WRAP);
        note.setText("For Azure OpenAI, the model is the name of the deployment.");
        note.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setSpan(2, 1).build());
        // Runs only after every widget exists, since loading fills the checkbox, the combo and the
        // fields.
        loadSettings();
    }

    @Override
    protected void loadSettings() {
        AiHelperSettings settings = AiHelperSettings.getInstance();
        enabledButton.setSelection(settings.isEnabled());
        for (LlmProvider provider : LlmProvider.values()) {
            String[] stored = new String[FIELDS.length];
            settings.getApiKey(provider).access(chars -> stored[0] = new String(chars));
            stored[1] = settings.getModel(provider);
            // A missing endpoint or temperature is held as an empty string, so the fields and the
            // checks below never get null.
            stored[2] = settings.getEndpoint(provider) == null ? "" : settings.getEndpoint(provider);
            stored[3] = settings.getTemperature(provider) == null ? "" : settings.getTemperature(provider).toString();
            values.put(provider, stored);
        }
        // Clearing shown stops show from copying the fields, which still hold older values, over
        // the arrays just loaded.
        shown = null;
        providerCombo.select(settings.getProvider().ordinal());
        show(settings.getProvider());
    }

    /** Keeps what the fields hold for the provider shown, and shows the given one's values. */
    private void show(LlmProvider provider) {
        // Copying before switching keeps the edits made for one provider when another is chosen.
        keepShown();
        shown = provider;
        String[] shownValues = values.get(provider);
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText(shownValues[i]);
        }
    }

    private void keepShown() {
        if (shown != null) {
            String[] kept = values.get(shown);
            for (int i = 0; i < fields.length; i++) {
                // Values are trimmed as they are kept, so " 1.5 " is checked and saved as "1.5".
                kept[i] = fields[i].getText().trim();
            }
        }
    }

    @Override
    public ValidationError validate() {
        // Pulls in the visible fields first; otherwise the shown provider's check would see its
        // last kept values.
        keepShown();
        for (LlmProvider provider : LlmProvider.values()) {
            String temperature = values.get(provider)[3];
            // An empty temperature means the service's default and passes. Example: "0.7" passes,
            // while "2.5" and "warm" fail.
            if (!temperature.isEmpty() && !isTemperature(temperature)) {
                // Shows the failing provider, so the focus callback lands in that provider's
                // temperature field.
                providerCombo.select(provider.ordinal());
                show(provider);
                return new ValidationError("AI Helper", "Please specify a temperature from 0 to 2, or none.",
                        () -> fields[3].setFocus());
            }
        }
        return null;
    }

    private static boolean isTemperature(String text) {
        try {
            double value = Double.parseDouble(text);
            // Both ends are allowed, so 0 and 2 pass; "NaN" parses but fails both comparisons.
            return value >= 0 && value <= 2;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void save() {
        keepShown();
        AiHelperSettings settings = AiHelperSettings.getInstance();
        settings.setEnabled(enabledButton.getSelection());
        // Saves the provider chosen in the combo, using the same row-to-ordinal match as the
        // listener.
        settings.setProvider(LlmProvider.values()[providerCombo.getSelectionIndex()]);
        values.forEach((provider, stored) -> {
            settings.setApiKey(provider, new SecretChars(stored[0].toCharArray()));
            settings.setModel(provider, stored[1]);
            settings.setEndpoint(provider, stored[2]);
            // Through the dialog, validate has already passed, so any non-empty temperature parses
            // here; an empty one is saved as null.
            settings.setTemperature(provider, stored[3].isEmpty() ? null : Double.valueOf(stored[3]));
        });
        // Listeners are told once, after every provider has been written.
        settings.fireChanged();
    }
}
