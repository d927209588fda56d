package t3.utils.data.source;

import org.bson.Document;

import com.mongodb.client.MongoCollection;

/** Where the documents of a documents view come from: a collection read with a query. */
public interface DocumentSource {

    /**
     * The collection that the filter, skip and limit apply to.
     */
    MongoCollection<Document> getCollection();

    /** The query's filter as JSON text; blank for all documents. */
    String getFilter();

    /** Documents the query skips (0 for none). */
    int getSkip();

    /** Most documents the query reads (0 for no limit). */
    int getLimit();

    /** Reads the documents again. */
    void reload();
}
