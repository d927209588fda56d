package t3.utils.gui.transfer;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the program's wizards, run in a {@link t3.utils.gui.wizard.WizardDialog}, which gives
 * them an area of their own left of its buttons.
 */
public abstract class BaseWizard extends Wizard {

    protected void addWizardPage(IWizardPage page) {
        addPage(page);
    }

    /** Fills the area left of the dialog's buttons; it stays empty unless overridden. */
    public void createCustomArea(Composite parent) {
    }
}
