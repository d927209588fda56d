package elderex.ui;

import org.eclipse.jface.wizard.IWizardPage;

import t3.elderex.Workgroup;
import folder.sharing.FolderSharePage;

class LastWizardPage extends FolderSharePage {
    
    final SharingWizard wizard;

    LastWizardPage(SharingWizard wizard, Workgroup workGroup) {
        super(workGroup);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getNextPage() {
        // Returning null marks this as the final page, so the wizard offers no Next.
        return null;
    }
    

}
