package t3.utils.transfer;

import t3.utils.transfer.record.RecordHandler;
import t3.utils.transfer.record.TransferRecord;

class NullRecordHandler extends DelegatingRecordHandler {
    
    final TransferController owner;

    NullRecordHandler(TransferController owner, RecordHandler defHandler) {
        super(defHandler);
        this.owner = owner;
    }

    /**
     * Started events are dropped here; other callbacks keep DelegatingRecordHandler's behaviour.
     */
    @Override
    public void onStarted(TransferRecord record) {}
}
