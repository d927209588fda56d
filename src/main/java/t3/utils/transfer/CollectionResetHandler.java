/*
 * Wraps another record handler and drops one named collection of the given database before
 * forwarding transfer lifecycle events. On start the drop happens only when append mode is off,
 * while on abort, error or failure the collection is dropped first and the event then forwarded.
 * Status updates pass straight through without touching the collection.
 */
package t3.utils.transfer;

import com.mongodb.client.MongoDatabase;

import org.pmw.tinylog.Logger;

import t3.utils.transfer.record.RecordHandler;
import t3.utils.transfer.record.TransferRecord;

/**
 * Drops a collection before passing the record to a delegate record handler
 * 
 * A CollectionResetHandler is associated with a single collection.
 */
class CollectionResetHandler implements RecordHandler {

    /**
     * When true, starting a transfer keeps the documents already in the collection.
     */
    final boolean appendMode;        
    
    final RecordHandler delegate;
    final MongoDatabase database;    
    final String collectionName;

    CollectionResetHandler(
        boolean appendMode,
        RecordHandler delegate,
        MongoDatabase database,
        String collectionName)
    {        
        this.appendMode = appendMode;
        this.delegate = delegate;
        this.database = database;
        this.collectionName = collectionName;
    }

    @Override
    public void onStarted(TransferRecord record) {
        if (!appendMode)
            dropCollection();
        delegate.onStarted(record);
    }

    @Override
    public void onAborted(TransferRecord record) {
        dropCollection();
        delegate.onAborted(record);
    }

    @Override
    public void onError(TransferRecord record, Throwable error) {
        dropCollection();
        delegate.onError(record, error);
    }
    
    @Override
    public void onFailed(TransferRecord record, String error) {
        dropCollection();
        delegate.onFailed(record, error);
    }

    @Override
    public void onStatus(String collection) {
        delegate.onStatus(collection);
    }
    
    /**
     * Any exception from the drop is logged and swallowed, so the delegate is still notified after
     * a failed drop.
     */
    private void dropCollection() {
        try {
            database
                .getCollection(collectionName)
                .drop();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
    
}
