package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.sqlexport.types.SqlDataType;
import utils.document.FieldType;

/**
 * The editor below the masking table for one row: field, rule, the rule's parameter and whether
 * unchanged values are reported. Enter adds (or updates) the row, Shift+Enter does so and closes,
 * Esc closes.
 */
class InlineEditor {

    /** The row edited, -1 while a new one is made. */
    int editIndex = -1;
    private final MaskingPage page;
    private final MaskingEditorPanel panel;
    private final Composite area;
    private final Combo pathCombo;
    private final Combo ruleCombo;
    private final Text parameterText;
    private final Button reportCheck;
    private final Button applyButton;

    InlineEditor(MaskingPage page, MaskingEditorPanel panel, Composite parent) {
        this.page = page;
        this.panel = panel;
        area = new Composite(parent, SWT.BORDER);
        area.setLayout(new GridLayout(4, false));
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Excluded while hidden so the editor takes no room in the parent's grid. show switches
        // this together with visibility.
        data.exclude = true;
        area.setLayoutData(data);
        area.setVisible(false);
        new Label(area, SWT.NONE).setText("Field:");
        pathCombo = new Combo(area, SWT.DROP_DOWN);
        pathCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        new Label(area, SWT.NONE).setText("Rule:");
        ruleCombo = new Combo(area, SWT.READ_ONLY);
        for (MaskingRule rule : MaskingRule.values()) {
            ruleCombo.add(rule.getDescription());
        }
        // Combo indexes follow MaskingRule.values() order; open and readMasking convert between
        // them by ordinal and index.
        ruleCombo.select(0);
        new Label(area, SWT.NONE).setText("Parameter:");
        parameterText = new Text(area, SWT.BORDER);
        parameterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        reportCheck = new Button(area, SWT.CHECK);
        reportCheck.setText("Report values left unchanged");
        reportCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        applyButton = new Button(area, SWT.PUSH);
        applyButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        applyButton.addListener(SWT.Selection, e -> {
            if (editIndex < 0) {
                addItem();
            } else {
                updateItem();
            }
        });
        Button cancelButton = new Button(area, SWT.PUSH);
        cancelButton.setText("Close");
        cancelButton.addSelectionListener(new CancelEditAdapter(this));
        InlineEditKeyAdapter keys = new InlineEditKeyAdapter(this);
        pathCombo.addKeyListener(keys);
        parameterText.addKeyListener(keys);
    }

    /** Shows the editor for the row (or a new row at the given path start). */
    void open(int index, String path) {
        editIndex = index;
        // The path choices are refilled on each open, so newly found fields are offered.
        pathCombo.setItems(page.fieldPaths().toArray(new String[0]));
        pathCombo.setText(path);
        applyButton.setText(index < 0 ? "Add" : "Update");
        if (index >= 0) {
            // Only the first rule in FieldType order fills the inputs. Rules made here share one
            // rule and parameter across types. A new row, or a row with no rules, keeps the inputs
            // last shown.
            RuleConfig config = panel.model.items().get(index).getMasking().getConfigs().values().stream().findFirst().orElse(null);
            if (config != null) {
                ruleCombo.select(config.apply().ordinal());
                parameterText.setText(config.getParameter() == null ? "" : config.getParameter());
                reportCheck.setSelection(config.reportsUnmodified());
            }
        }
        show(true);
        pathCombo.setFocus();
    }

    boolean isOpen() {
        return area.getVisible();
    }

    private void show(boolean visible) {
        area.setVisible(visible);
        ((GridData) area.getLayoutData()).exclude = !visible;
        // Laying out all descendants lets the excluded area give up or take its room at once.
        area.getParent().layout(true, true);
    }

    /**
     * The masking the inputs describe: the rule for each type the field's sampled values have and
     * the rule suits. Null (and the user is told) when the rule suits none of them.
     */
    private FieldMasking readMasking() {
        String path = pathCombo.getText().trim();
        MaskingRule rule = MaskingRule.values()[ruleCombo.getSelectionIndex()];
        Set<FieldType> types = page.typesAt(path);
        // A path ending in "." names no field, for example "address." chosen as a start.
        if (path.isEmpty() || path.endsWith(".")) {
            MessageBoxes.showError(page.getShell(), "Masking", "Choose the field to mask.");
            return null;
        }
        FieldMasking masking = new FieldMasking(path);
        // When no values were sampled at the path, every selectable type is tried.
        for (FieldType type : types.isEmpty() ? Set.of(FieldType.getSelectableTypes()) : types) {
            // Types the rule does not support get no rule, so those values are left unmasked.
            if (rule.getSupportedTypes().contains(SqlDataType.of(type))) {
                masking.setConfig(type, new RuleConfig(rule, parameterText.getText().trim(), reportCheck.getSelection()));
            }
        }
        if (masking.getConfigs().isEmpty()) {
            MessageBoxes.showError(page.getShell(), "Masking", "'" + rule.getDescription() + "' does not suit the values of " + path + ".");
            return null;
        }
        return masking;
    }

    /** Adds a row after the selected one (or at the end) and stays open for the next. */
    boolean addItem() {
        FieldMasking masking = readMasking();
        if (masking == null) {
            return false;
        }
        int selected = panel.permissions.selectedIndex();
        // With no row selected, the new row goes at the end. Only the path is cleared; rule,
        // parameter and report choice stay for the next row.
        panel.controller.insert(selected < 0 ? panel.model.items().size() : selected + 1, new MaskingItem(masking));
        pathCombo.setText("");
        return true;
    }

    /** Gives the edited row the inputs' field and rule. */
    boolean updateItem() {
        FieldMasking read = readMasking();
        // The index is checked against the rows as they are now, since the list may have changed
        // since open.
        if (read == null || editIndex < 0 || editIndex >= panel.model.items().size()) {
            return false;
        }
        FieldMasking masking = panel.model.items().get(editIndex).getMasking();
        // setPath always flags the tree for refresh, so it is only called on a real change.
        if (!masking.getPath().equals(read.getPath())) {
            masking.setPath(read.getPath());
        }
        // Rules are replaced, not merged: types the new rule does not suit lose their old rule.
        // Each setConfig sets rulesChanged.
        masking.clearConfigs();
        read.getConfigs().forEach(masking::setConfig);
        panel.controller.updated(masking);
        return true;
    }

    /** Adds or updates, then closes. */
    void commit() {
        // Closes only when the add or update succeeded. On bad input the editor stays open.
        if (editIndex < 0 ? addItem() : updateItem()) {
            cancel();
        }
    }

    void cancel() {
        // Back to new-row mode, so Apply adds until open is given a row.
        editIndex = -1;
        show(false);
    }
}
