/*
 * Ends the sharing wizard: getNextPage returns null, so no page follows this one.
 */
package elderex.ui;

import org.eclipse.jface.wizard.IWizardPage;

import t3.sharing.SharedFolder;
import folder.sharing.FolderSharePage;

class LastWizardPage extends FolderSharePage {
    
    final SharingWizard wizard;

    LastWizardPage(SharingWizard wizard, SharedFolder workGroup) {
        super(workGroup);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }
    

}
