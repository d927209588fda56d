/*
 * Modify listener that revalidates the rename dialog's name text on each edit and enables OK only
 * when the validator returns an empty Optional, skipping while no button exists.
 */
package app.utils.export;

import java.util.Optional;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class NameTextListener implements ModifyListener {
    final RenameTargetDialog owner;

    NameTextListener(RenameTargetDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void modifyText(ModifyEvent e) {
        Optional error = (Optional) owner.nameValidator.apply(owner.nameText.getText());
        if (owner.okButton != null) {
            owner.okButton.setEnabled(error.isEmpty());
        }
    }
    
}
