/*
 * Extends the JFace wizard dialog with three hooks: a page-changed listener added in the
 * constructor refreshes each AbstractPage as it is shown, nextPressed asks handleNext first, and
 * createButtonBar places the standard buttons in a two-column bar whose left cell a BaseWizard
 * fills.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.transfer.BaseWizard;
import t3.utils.widgets.GridLayoutFactory;

/**
 * The dialog that runs the program's wizards: refreshes each {@link AbstractPage} as it is shown,
 * lets it hold back Next, and puts a {@link BaseWizard}'s own controls at the left of the buttons.
 */
public class WizardDialog extends org.eclipse.jface.wizard.WizardDialog {

    public WizardDialog(Shell parentShell, IWizard wizard) {
        super(parentShell, wizard);
        addPageChangedListener(event -> {
            if (event.getSelectedPage() instanceof AbstractPage page) {
                page.refresh();
            }
        });
    }

    @Override
    public Button getButton(int id) {
        // Dialog declares getButton as protected; this override makes it public so code outside
        // the dialog can reach buttons by id.
        return super.getButton(id);
    }

    @Override
    protected void nextPressed() {
        // Pages that are not an AbstractPage move on as usual; an AbstractPage that returns false
        // keeps the dialog on the same page.
        if (!(getCurrentPage() instanceof AbstractPage page) || page.handleNext()) {
            super.nextPressed();
        }
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        // Any other wizard gets the standard button bar unchanged.
        if (!(getWizard() instanceof BaseWizard wizard)) {
            return super.createButtonBar(parent);
        }
        Composite bar = new Composite(parent, SWT.NONE);
        bar.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).build());
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Composite custom = new Composite(bar, SWT.NONE);
        // The custom cell takes the spare width, which pushes the buttons into the right-hand
        // column.
        custom.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        wizard.createCustomArea(custom);
        return super.createButtonBar(bar);
    }
}
