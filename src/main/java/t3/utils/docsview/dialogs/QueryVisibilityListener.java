/*
 * When the scope combo of RemoveFieldDialog changes, shows the JSON editor and the query composite
 * only if the selected index equals the index of REMOVE_FROM_DOCS_MATCHING_QUERY, and hides both
 * otherwise.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class QueryVisibilityListener extends SelectionAdapter {

    final Composite queryComposite;
    final Composite parentComposite;
    final RemoveFieldDialog owner;

    QueryVisibilityListener(RemoveFieldDialog dialog, Composite stack, Composite parent) {
        this.owner = dialog;
        queryComposite = stack;
        parentComposite = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        // This relies on the combo order matching the RemoveScope indices.
        final boolean selected = owner.scopeCombo.getSelectionIndex()
                == RemoveScope.REMOVE_FROM_DOCS_MATCHING_QUERY.getIndex();

        owner.jsonEditor.setVisible(selected);
        queryComposite.setVisible(selected);
        // Laying out the parent with changed set to true makes it recompute sizes after the
        // visibility change.
        parentComposite.layout(true);

    }

}
