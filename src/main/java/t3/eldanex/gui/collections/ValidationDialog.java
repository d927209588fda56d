/*
 * Dialog that reads a collection's validation settings when its area is built, shows level and
 * action in read-only combos and the validator as indented JSON. Every change to the fields runs
 * the controller, which enables OK only when the validator parses and the settings differ from
 * those read, or when reading failed. Pressing OK reads the fields again and applies them with
 * collMod. If parsing fails or the server refuses, an error is shown and the dialog stays open.
 */
package t3.eldanex.gui.collections;

import org.bson.BsonDocument;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.MongoDatabase;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageBoxes;

/**
 * Shows and edits the validation settings of a collection: level, action and validator document.
 */
public class ValidationDialog extends BaseDialog {

    /**
     * A value read from the server that is not in these lists falls back to the first item (see
     * combo).
     */
    private static final String[] LEVELS = { "off", "strict", "moderate" };
    private static final String[] ACTIONS = { "error", "warn" };

    private final MongoDatabase database;
    private final String collectionName;
    private CollectionValidation current;
    private Combo levelCombo;
    private Combo actionCombo;
    private Text validatorText;
    private final MongoAppController controller = new MongoAppController(this);

    public ValidationDialog(Shell shell, MongoDatabase database, String collectionName) {
        super(shell, "ValidationDialog", true);
        this.database = database;
        this.collectionName = collectionName;
        setTitle("Validation of " + collectionName);
        setDefaultSize(520, 420);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        // current is read here, so it is set before the controller first needs it.
        current = ValidationCommands.read(database, collectionName);

        new Label(area, SWT.NONE).setText("Validation level:");
        levelCombo = combo(area, LEVELS, current.validationLevel);
        levelCombo.addSelectionListener(new PrimarySelectionAdapter(controller));
        new Label(area, SWT.NONE).setText("Validation action:");
        actionCombo = combo(area, ACTIONS, current.validationAction);
        actionCombo.addSelectionListener(new SecondarySelectionAdapter(controller));
        Label label = new Label(area, SWT.NONE);
        label.setText("Validator:");
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button clear = new Button(area, SWT.PUSH);
        clear.setText("Remove Validator");
        // Setting the text fires Modify, so the controller re-evaluates OK. readFields turns "{}"
        // into no validator.
        clear.addListener(SWT.Selection, e -> validatorText.setText("{}"));
        clear.addSelectionListener(new TertiarySelectionAdapter(controller));
        validatorText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        validatorText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        validatorText.setText(current.validator == null ? "{}"
                : current.validator.toJson(JsonWriterSettings.builder().indent(true).build()));
        // Added after the initial text is set, so filling the box does not trigger an update.
        validatorText.addListener(SWT.Modify, e -> controller.updateState());
        if (current.error != null) {
            Label error = new Label(area, SWT.WRAP);
            error.setText("The settings could not be read: " + current.error.getMessage());
            error.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // The OK button exists only after the button bar is built, so OK's first enabled state is
        // set here.
        controller.updateState();
    }

    Button okButton() {
        return getButton(OK);
    }

    CollectionValidation current() {
        return current;
    }

    /** The settings in the fields, {@code null} when the validator is not a JSON document. */
    CollectionValidation readFields() {
        CollectionValidation wanted = new CollectionValidation();
        wanted.validationLevel = levelCombo.getText();
        wanted.validationAction = actionCombo.getText();
        try {
            String text = validatorText.getText().trim();
            BsonDocument validator = text.isEmpty() ? new BsonDocument() : BsonDocument.parse(text);
            // An empty text and an empty document both give a null validator. For example, "" and
            // "{ }" both mean no validator.
            wanted.validator = validator.isEmpty() ? null : validator;
        } catch (RuntimeException e) {
            // Any parse failure, such as "{a:", gives null, which disables OK and makes okPressed
            // show an error.
            return null;
        }
        return wanted;
    }

    private static Combo combo(Composite parent, String[] items, String value) {
        Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        combo.setItems(items);
        // indexOf gives -1 for a value not in the list or for null, and max turns that into 0, the
        // first item.
        combo.select(Math.max(0, java.util.Arrays.asList(items).indexOf(value)));
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return combo;
    }

    @Override
    protected void okPressed() {
        CollectionValidation wanted = readFields();
        if (wanted == null) {
            MessageBoxes.showError(getShell(), "Invalid validator", "The validator is not a JSON document.");
            return;
        }
        // apply returns true without a command when nothing changed. On refusal it stores the
        // exception in wanted.error, which the next line shows.
        if (!ValidationCommands.apply(database, collectionName, current, wanted)) {
            MessageBoxes.showError(getShell(), "Validation not changed", wanted.error.getMessage());
            return;
        }
        // The dialog closes only after the settings were applied or were already the same.
        super.okPressed();
    }
}
