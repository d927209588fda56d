package t3.utils.auth.parse;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.connman.Connection;
import utils.document.ArrayOptions;
import utils.document.DocumentRoot;

/**
 * Samples a collection through the connection's driver: its newest documents, merged into one.
 */
final class SampleDocumentLoader {
	private SampleDocumentLoader() {
	}

	/** Up to count documents, newest _id first, merged into one; empty when they can't be read. */
	static DocumentRoot load(Connection connection, String databaseName, String collectionName, int count) {
		List<Document> documents = new ArrayList<>();
		try {
			// Newest first by _id holds for default ObjectIds, which begin with a timestamp. A
			// count of 0 means no limit to the driver.
			connection.getDatabase(databaseName).getCollection(collectionName).find().sort(new Document("_id", -1)).limit(count)
					.into(documents);
		} catch (RuntimeException e) {
			// Documents read before a failure are still merged; a read that fails at once gives an
			// empty root.
			Logger.warn(e, "Can't sample " + databaseName + "." + collectionName);
		}
		return TabItem.mergeDocuments(documents, ArrayOptions.newInstance());
	}
}
