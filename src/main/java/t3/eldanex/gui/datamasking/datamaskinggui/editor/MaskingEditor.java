/*
 * Lets the user edit the list of field maskings of a masking unit in a dialog. The table shows
 * settings loaded from the unit's saved ones; Add and Remove change only these, and the check
 * boxes switch rows between active and inactive. The field combo offers the dotted paths found in
 * the unit's sample documents, and typesAt uses the same sample to choose which value types the
 * chosen rule is configured for. Only OK hands the edited settings to the unit and keeps the
 * active maskings as the result.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldMasking;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingSettings;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.RuleConfig;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.json.DocumentConverter;
import t3.utils.sqlexport.types.SqlDataType;
import utils.document.DocumentNode;
import utils.document.FieldType;

/**
 * The field masking editor of an import: which fields of the imported documents are masked, and
 * how. The fields offered are those of the unit's sample documents; OK gives the unit the edited
 * maskings.
 */
public class MaskingEditor extends Dialog {

    private final MaskingItem unit;
    /**
     * The working settings; the unit's own settings are replaced by these only when OK is pressed.
     */
    private final MaskingSettings edited = new MaskingSettings();
    private CheckboxTableViewer viewer;
    private Combo fieldCombo;
    private Combo ruleCombo;
    private Text parameterText;
    /**
     * Null until OK, which getResult turns into an empty Optional.
     */
    private List<FieldMasking> result;

    public MaskingEditor(Shell parent, MaskingItem unit) {
        super(parent);
        this.unit = unit;
        if (unit.getSettings() != null) {
            // Loaded through toList and load, the saved form, so the table works on items built by
            // MaskingItem.fromMap, and Cancel never reaches setSettings.
            edited.load(unit.getSettings().toList());
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Field masking");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // Four columns: the table spans all four, then a row with the Field label and combo and
        // the Rule label and combo, then a row with the Parameter label and text and the two
        // buttons spanning the last two.
        area.setLayout(new GridLayout(4, false));
        Table table = new Table(area, SWT.CHECK | SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
        tableData.heightHint = 200;
        table.setLayoutData(tableData);
        table.setHeaderVisible(true);
        viewer = new CheckboxTableViewer(table);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        column("Field", 180, item -> item.getMasking().getPath());
        column("Masking", 360, item -> item.valueLabel().toStyledString().getString());
        viewer.setCheckStateProvider(new org.eclipse.jface.viewers.ICheckStateProvider() {
            @Override
            public boolean isChecked(Object element) {
                return ((MaskingItem) element).isActive();
            }

            @Override
            public boolean isGrayed(Object element) {
                return false;
            }
        });
        // The check state lives in each item's active flag, read by the provider and written here,
        // so getFields on OK returns only the checked rows.
        viewer.addCheckStateListener(event -> ((MaskingItem) event.getElement()).setActive(event.getChecked()));
        viewer.setInput(edited.items());

        new Label(area, SWT.NONE).setText("Field:");
        // DROP_DOWN lets the user type a path that the sample does not have.
        fieldCombo = new Combo(area, SWT.DROP_DOWN);
        fieldCombo.setItems(fieldPaths().toArray(new String[0]));
        fieldCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(area, SWT.NONE).setText("Rule:");
        ruleCombo = new Combo(area, SWT.READ_ONLY);
        // The entries follow MaskingRule.values() order, so addMasking maps the selected index
        // straight back to the rule; selecting the first entry keeps the index from being -1.
        for (MaskingRule rule : MaskingRule.values()) {
            ruleCombo.add(rule.getDescription());
        }
        ruleCombo.select(0);
        new Label(area, SWT.NONE).setText("Parameter:");
        parameterText = new Text(area, SWT.BORDER);
        parameterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Composite buttons = new Composite(area, SWT.NONE);
        buttons.setLayout(new GridLayout(2, true));
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 2, 1));
        button(buttons, "Add", this::addMasking);
        button(buttons, "Remove", this::removeSelected);
        return area;
    }

    private void column(String title, int width, Function<MaskingItem, String> text) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((MaskingItem) element);
            }
        });
    }

    private static void button(Composite parent, String text, Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button.addListener(SWT.Selection, e -> action.run());
    }

    /** The dotted paths of the sample documents' fields, in the order they are first met. */
    private List<String> fieldPaths() {
        // The set drops repeats while keeping the order of first appearance, so a field present in
        // every sample document is offered once.
        Set<String> paths = new LinkedHashSet<>();
        unit.getSample().forEach(document -> collectPaths(document, "", paths));
        return List.copyOf(paths);
    }

    private static void collectPaths(Document document, String prefix, Set<String> paths) {
        document.forEach((name, value) -> {
            // Sub-documents are walked with their name as a prefix, while every other value,
            // arrays included, is a leaf: {a:1, b:{c:2}} gives a and b.c, and an empty
            // sub-document gives nothing.
            if (value instanceof Document nested) {
                collectPaths(nested, prefix + name + ".", paths);
            } else {
                paths.add(prefix + name);
            }
        });
    }

    /** The types of the sample's values at the path. */
    private Set<FieldType> typesAt(String path) {
        Set<FieldType> types = EnumSet.noneOf(FieldType.class);
        for (Document document : unit.getSample()) {
            // A sample document lacking the path adds no type; a path found in none of them yields
            // an empty set.
            DocumentNode node = DocumentConverter.fromDocument(document).resolve(path);
            if (node != null) {
                types.add(node.getType());
            }
        }
        return types;
    }

    /** Masks the field by the rule, for each type of its values the rule suits; the field's earlier masking goes. */
    void addMasking() {
        String path = fieldCombo.getText().trim();
        if (path.isEmpty()) {
            MessageBoxes.showError(getShell(), "Field masking", "Choose the field to mask.");
            return;
        }
        MaskingRule rule = MaskingRule.values()[ruleCombo.getSelectionIndex()];
        Set<FieldType> types = typesAt(path);
        FieldMasking masking = new FieldMasking(path);
        // With no type known, as for a typed path absent from the sample, every selectable type is
        // tried. Only types whose SQL type the rule supports get a config, all with the same
        // trimmed parameter and reportUnmodified off.
        for (FieldType type : types.isEmpty() ? Set.of(FieldType.getSelectableTypes()) : types) {
            if (rule.getSupportedTypes().contains(SqlDataType.of(type))) {
                masking.setConfig(type, new RuleConfig(rule, parameterText.getText().trim(), false));
            }
        }
        // When no type suits the rule, the table is left as it was.
        if (masking.getConfigs().isEmpty()) {
            MessageBoxes.showError(getShell(), "Field masking", "'" + rule.getDescription() + "' does not suit the values of " + path + ".");
            return;
        }
        // Any row with the same path is dropped first, so the field keeps exactly one row, now at
        // the end of the table.
        edited.items().removeIf(item -> item.getMasking().getPath().equals(path));
        edited.items().add(new MaskingItem(masking));
        viewer.refresh();
    }

    private void removeSelected() {
        // The table is SWT.SINGLE, so the first element is the whole selection, or null when
        // nothing is selected.
        Object selected = viewer.getStructuredSelection().getFirstElement();
        if (selected != null) {
            edited.items().remove(selected);
            viewer.refresh();
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            // The result is taken before super.buttonPressed, which on OK closes the dialog.
            result = edited.getFields();
            unit.setSettings(edited);
        }
        super.buttonPressed(buttonId);
    }

    /** The maskings the user accepted with OK; empty while the editor was not accepted. */
    public Optional<List<FieldMasking>> getResult() {
        return Optional.ofNullable(result);
    }
}
