package t3.utils.transfer;

/** What a JSON validation found: the number of complete documents. */
class ItemHelper implements ByteCountable {

    int docCount;

    @Override
    public int getDocCount() {
        return docCount;
    }
}
