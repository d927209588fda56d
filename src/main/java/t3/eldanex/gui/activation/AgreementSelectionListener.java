/*
 * Selection listener that marks the EULA page complete when its agree button is checked and
 * incomplete when it is unchecked.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AgreementSelectionListener extends SelectionAdapter {
    final EulaPage page;

    AgreementSelectionListener(EulaPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.setPageComplete(page.agreeButton.getSelection());
    }
}
