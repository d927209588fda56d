package t3.eldanex.gui.query;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.fieldtree.PopupOwner;
import t3.utils.bookmarks.model.saved.editor.QueryEditor;

/**
 * Chooses the collection a saved query is written for: none, or the collection the tab that
 * saves it proposed. Only collection and aggregation queries have one.
 */
class TargetPicker {

    private final Combo combo;
    private final List<PopupOwner> targets = new ArrayList<>();

    TargetPicker(Composite parent, PopupOwner initial) {
        combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Entry 0 is always "(none)" with a null target, keeping combo and list indexes aligned.
        targets.add(null);
        combo.add("(none)");
        // An initial target wins; without one the editor's proposed target is used.
        PopupOwner proposed = initial != null ? initial : QueryEditor.takeProposedTarget();
        if (proposed != null) {
            targets.add(proposed);
            combo.add(proposed.toString());
        }
        // Selects the proposed target when there is one, else "(none)".
        combo.select(targets.size() - 1);
    }

    /** The chosen collection, {@code null} for none. */
    PopupOwner getSelectedTarget() {
        int index = combo.getSelectionIndex();
        // A disabled combo gives null even though an entry is still selected.
        return combo.isEnabled() && index >= 0 ? targets.get(index) : null;
    }

    /** Offers a collection only for the kinds of query that have one. */
    void setTargetType(QueryType type) {
        combo.setEnabled(type == QueryType.COLLECTION || type == QueryType.AGGREGATION);
    }
}
