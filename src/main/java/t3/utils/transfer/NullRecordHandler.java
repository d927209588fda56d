/*
 * Passes the default handler to DelegatingRecordHandler and overrides onStarted to do nothing; the
 * wizard dialog is only stored.
 */
package t3.utils.transfer;

import t3.utils.gui.wizard.WizardDialog;
import t3.utils.transfer.record.RecordHandler;
import t3.utils.transfer.record.TransferRecord;

class NullRecordHandler extends DelegatingRecordHandler {
    
    final WizardDialog owner;

    NullRecordHandler(WizardDialog owner, RecordHandler defHandler) {
        super(defHandler);
        this.owner = owner;
    }

    @Override
    public void onStarted(TransferRecord record) {}
}
