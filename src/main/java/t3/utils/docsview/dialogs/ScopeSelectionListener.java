/*
 * When the scope combo of ScopeSelectorDialog changes, looks up the FieldScope stored at the
 * selected index of scopeOptions. For the current-document scope and the two field-not-present
 * scopes, it disables name entry and checks currentDocumentButton. In those cases, if a focus
 * control exists, it also focuses it and runs the dialog's update action. Every other scope
 * enables name entry again.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.FieldScope;

class ScopeSelectionListener extends SelectionAdapter {

    final ScopeSelectorDialog owner;

    ScopeSelectionListener(ScopeSelectorDialog dialog) {
        owner = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        int i = owner.scopeCombo.getSelectionIndex();

        final FieldScope scope
                = (FieldScope) owner.scopeOptions.get(i).scope;

        // do not allow entering field names if the artifact is fixed
        if (scope == FieldScope.CURRENT_DOCUMENT
                || scope == FieldScope.RESULT_SET_WITH_FIELD_NOT_PRESENT
                || scope == FieldScope.ALL_DOCUMENTS_WITH_FIELD_NOT_PRESENT) {
            owner.setNameEnabled(false);
            owner.currentDocumentButton.setSelection(true);
            if (owner.focusControl != null) {
                owner.focusControl.setFocus();
                owner.getUpdateAction()
                        .run();
            }
        } else {
            owner.setNameEnabled(true);
        }

    }
}
