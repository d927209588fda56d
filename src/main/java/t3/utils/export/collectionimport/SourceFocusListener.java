package t3.utils.export.collectionimport;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * When the source table gets the focus with no source selected, its first source is selected, so
 * the preview and the masking editor have one to act on.
 */
class SourceFocusListener extends FocusAdapter {

    final JsonImportTab owner;

    SourceFocusListener(JsonImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // An empty table stays unselected, and an existing selection is kept, so a focus change
        // does not move it.
        if (owner.sourceTable.getSelectedIndices().isEmpty() && owner.sourceTable.getRowCount() > 0) {
            owner.sourceTable.select(0);
        }
    }
}
