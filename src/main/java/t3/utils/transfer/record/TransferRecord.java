package t3.utils.transfer.record;

/** One collection that a transfer reads or writes: the record its handlers hear of. */
public class TransferRecord {

    private final String database;
    private final String collection;

    public TransferRecord(String database, String collection) {
        this.database = database;
        this.collection = collection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    @Override
    public String toString() {
        // Shown as database.collection, e.g. "shop.orders"; a null part shows as the text "null".
        return database + "." + collection;
    }
}
