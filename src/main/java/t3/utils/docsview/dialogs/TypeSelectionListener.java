/*
 * On a selection change, re-reads the chosen scope into the FieldDialog and refreshes its scope
 * controls and validation. It then resyncs the editors and the selected type, and re-lays out the
 * main composite.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.OperationScope;

/**
 * Refreshes the dialog state after a selection change.
 */
class TypeSelectionListener extends SelectionAdapter {

    final FieldDialog dialog;

    TypeSelectionListener(FieldDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.selectedScope = dialog.readSelectedScope();
        dialog.updateScopeControls();
        dialog.validate();
        int index = dialog.scopeCombo.getSelectionIndex();
        OperationScope scope = (OperationScope) dialog.scopeOptions.get(index).data;
        // Scopes that touch only the current document, or only documents lacking the field, turn
        // overwrite off. Other scopes leave the setting as it was.
        if (scope == OperationScope.CURRENT_DOCUMENT ||
                scope == OperationScope.RESULT_SET_WITH_FIELD_NOT_PRESENT ||
                scope == OperationScope.ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT) {
            dialog.setOverwriteEnabled(false);
        }
        // Values are reinitialized only when both editors exist. Focus then goes to whichever
        // editor the toggle shows.
        if (dialog.valueEditor != null && dialog.alternativeEditor != null) {
            dialog.initializeValues();
            if (dialog.editorToggle.getSelection()) {
                dialog.alternativeEditor.setFocus();
            } else {
                dialog.valueEditor.setFocus();
            }
        }

        // An index of -1 keeps the previously selected type.
        if (dialog.typeCombo.getSelectionIndex() != -1) {
            dialog.selectedType = dialog.selectableTypes[dialog.typeCombo.getSelectionIndex()];
        }
        dialog.mainComposite.layout();
    }
}
