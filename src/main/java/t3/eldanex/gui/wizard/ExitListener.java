/*
 * Ends the whole JVM with status 0 once the user confirms leaving; declining leaves the wizard
 * running.
 */
package t3.eldanex.gui.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExitListener extends SelectionAdapter {
    final ActivationWizard wizard;

    ExitListener(ActivationWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (wizard.confirmExit()) {
            System.exit(0);
        }
    }
}
