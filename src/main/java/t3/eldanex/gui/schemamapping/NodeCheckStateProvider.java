/*
 * Supplies check states from the elements themselves. An element is checked when it reports itself
 * selected, and is never shown grayed. Every element must be a MappingElement or the cast fails.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.jface.viewers.ICheckStateProvider;

import t3.utils.mapping.MappingElement;

class NodeCheckStateProvider implements ICheckStateProvider {
    final ImportPanel panel;
    final QueryNameTooLongException owner;

    NodeCheckStateProvider(ImportPanel panel, QueryNameTooLongException owner) {
        this.panel = panel;
        this.owner = owner;
    }

    public boolean isChecked( Object element ) {
        return ( (MappingElement) element ).isSelected();
    }

    public boolean isGrayed( Object element ) {
        return false;
    }
}
