package t3.utils.transfer;

import t3.utils.transfer.record.RecordHandler;
import t3.utils.transfer.record.TransferRecord;

/** Passes every event on to another handler; subclasses change what they must. */
class DelegatingRecordHandler implements RecordHandler {

    final RecordHandler delegate;

    DelegatingRecordHandler(RecordHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onStarted(TransferRecord record) {
        delegate.onStarted(record);
    }

    @Override
    public void onAborted(TransferRecord record) {
        delegate.onAborted(record);
    }

    @Override
    public void onError(TransferRecord record, Throwable error) {
        delegate.onError(record, error);
    }

    @Override
    public void onFailed(TransferRecord record, String error) {
        delegate.onFailed(record, error);
    }

    @Override
    public void onStatus(String collection) {
        delegate.onStatus(collection);
    }
}
