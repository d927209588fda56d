package t3.eldanex.mongodb.querybuilder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * A row of a query builder section. Its field combo proposes the known field paths as the user
 * types; enable and disable switch all of the row's controls.
 */
public class QueryItem {
    /**
     * The controls made through track; enable and disable switch exactly these.
     */
    protected final List<Control> controls = new ArrayList<>();
    protected BuilderPanel panel;

    protected QueryItem() {
    }

    /** Field name proposals for any combo, such as the text index weight field. */
    public QueryItem(Combo combo, String[] fieldNames) {
        // For a combo not built by createControls; it is tracked so it is switched with the row.
        propose(combo, fieldNames);
        controls.add(combo);
    }

    static void propose(Combo combo, String[] fieldNames) {
        SimpleContentProposalProvider provider = new SimpleContentProposalProvider(fieldNames);
        // Proposals narrow to the typed text, and accepting one replaces the combo's text.
        provider.setFiltering(true);
        ContentProposalAdapter adapter = new ContentProposalAdapter(combo, new ComboContentAdapter(), provider, null, null);
        adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
    }

    public void enable() {
        setEnabled(true);
    }

    public void disable() {
        setEnabled(false);
    }

    private void setEnabled(boolean enabled) {
        for (Control c : controls) {
            if (!c.isDisposed()) c.setEnabled(enabled);
        }
    }

    /** Builds the row's controls; called once by the panel the row is added to. */
    void createControls(BuilderPanel owner, Composite row) {
        // Kept so the remove button can take the row out of this panel.
        this.panel = owner;
    }

    protected Combo fieldCombo(Composite row, String field) {
        Combo combo = new Combo(row, SWT.DROP_DOWN);
        combo.setItems(FieldSelection.of(row).getFieldPaths());
        combo.setText(field == null ? "" : field);
        // Proposes the combo's own items, the known field paths.
        propose(combo, combo.getItems());
        combo.setLayoutData(shrinking());
        return track(combo);
    }

    protected Combo choice(Composite row, String[] labels, int selected) {
        Combo combo = new Combo(row, SWT.DROP_DOWN | SWT.READ_ONLY);
        combo.setItems(labels);
        combo.select(selected);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
        // A fixed scaled width gives every choice combo the same size.
        data.widthHint = WidgetUtils.scale(80);
        combo.setLayoutData(data);
        return track(combo);
    }

    protected Text text(Composite row, String value) {
        Text text = new Text(row, SWT.BORDER);
        text.setText(value == null ? "" : value);
        text.setLayoutData(shrinking());
        // Enter in a value runs the query
        text.addListener(SWT.DefaultSelection, e -> FieldSelection.of(row).runQuery());
        return track(text);
    }

    protected Button removeButton(Composite row) {
        Button remove = new Button(row, SWT.PUSH);
        remove.setText("\u2715");
        remove.setToolTipText("Remove");
        remove.addListener(SWT.Selection, e -> panel.removeItem(this));
        return track(remove);
    }

    /** Fills the row's free width but gives way when the section is narrow. */
    protected static GridData shrinking() {
        GridData data = GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build();
        // A small hint with grab lets the control fill free space while the row can still shrink.
        data.widthHint = WidgetUtils.scale(40);
        return data;
    }

    protected <T extends Control> T track(T control) {
        controls.add(control);
        return control;
    }

    /** The row's part of the section's document, or null while the row is incomplete. */
    public Object toEntry() {
        // Base rows give nothing; the panels skip null entries.
        return null;
    }
}
