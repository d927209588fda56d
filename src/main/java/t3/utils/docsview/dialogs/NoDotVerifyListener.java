/*
 * Rejects any insertion into the text that contains a dot by clearing doit, which drops the whole
 * insertion; text without a dot passes unchanged.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

class NoDotVerifyListener implements VerifyListener {

    final AddFieldValueDialog owner;

    NoDotVerifyListener(AddFieldValueDialog d) {
        owner = d;
    }

    @Override
    public void verifyText(VerifyEvent e) {
        if (e.text.indexOf('.') >= 0) {
            e.doit = false;
        }
    }

}
