/*
 * Remove-button handler for a list viewer: it deletes the viewer's selected elements from the
 * backing list and then redraws the viewer from that list.
 */
package t3.utils.connman;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectedItemsListener extends SelectionAdapter {
    RemoveSelectedItemsListener(ActionDialog dialog, ListViewer viewer, List items) {
        this.dialog = dialog;
        this.viewer = viewer;
        this.items = items;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        final IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
        // With an empty selection, nothing is removed and nothing is refreshed.
        if (selection.isEmpty()) {
            return;
        }

        // removeAll drops every element equal to a selected one, duplicates included, and refresh
        // then rereads the changed list.
        items.removeAll(selection.toList());
        viewer.refresh();
    }

    final List items;

    final ListViewer viewer;

    final ActionDialog dialog;
}
