package t3.utils.transfer.record;

/** Hears how the transfer of a collection goes. */
public interface RecordHandler {

    void onStarted(TransferRecord record);

    void onAborted(TransferRecord record);

    /**
     * onError carries a thrown problem, while onFailed carries only a message text.
     */
    void onError(TransferRecord record, Throwable error);

    void onFailed(TransferRecord record, String error);

    void onStatus(String collection);
}
