/*
 * Lays out a checkbox table of migration units over all four grid columns, with a row of four
 * buttons below that act on the owning tab. Tick states come from a NodeCheckStateProvider. Each
 * tick change is written straight into the unit's selected flag, and the owning tab sets the
 * viewer's input.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.mapping.MappingElement;

/** The migration's units, each ticked to be run, with buttons that tick or untick them all. */
class ImportPanel extends Composite {
    final QueryNameTooLongException owner;
    final CheckboxTableViewer viewer;

    ImportPanel(Composite parent, QueryNameTooLongException owner) {
        super(parent, SWT.NONE);
        this.owner = owner;
        // Four columns, so the four buttons share one row under the table, which spans all of
        // them.
        setLayout(new GridLayout(4, false));
        viewer = CheckboxTableViewer.newCheckList(this, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setCheckStateProvider(new NodeCheckStateProvider(this, owner));
        // Stores the tick on the MappingElement, and runMigration reads that flag to choose the
        // units to run.
        viewer.addCheckStateListener(e -> ((MappingElement) e.getElement()).setSelected(e.getChecked()));
        button("Add Table...").addSelectionListener(org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter(e -> owner.addTable()));
        button("Check All").addSelectionListener(new PanelActionAdapter(this, owner));
        button("Uncheck All").addSelectionListener(new PanelSelectionAdapter(this, owner));
        button("Refresh").addSelectionListener(new OwnerSelectionAdapter(owner));
    }

    private Button button(String text) {
        Button b = new Button(this, SWT.PUSH);
        b.setText(text);
        return b;
    }
}
