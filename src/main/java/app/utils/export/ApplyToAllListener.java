/*
 * Selection listener that copies the checked state of the owning rename dialog's apply-to-all
 * checkbox into that dialog's applyToAll flag on each click.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyToAllListener extends SelectionAdapter {
    final RenameTargetDialog owner;

    ApplyToAllListener(RenameTargetDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.applyToAllButton.getSelection()) {
            owner.applyToAll = true;
        } else {
            owner.applyToAll = false;
        }
    }
}
