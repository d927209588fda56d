/*
 * The database folder of ordinary collections. Its fill builds CollectionNodes from the
 * connection's collection infos, and subclasses change which names accepts lets through.
 */
package t3.utils.tree.folders;

import java.util.List;

import org.bson.Document;

import t3.utils.tree.CollectionNode;
import t3.utils.tree.Database;
import t3.utils.tree.containers.MongoAppController;

/**
 * The "Collections" folder of a database.
 */
public class CollectionsNode extends MongoAppController {

	public CollectionsNode(Database database) {
		super(database);
	}

	@Override
	protected String getLabel() {
		return "Collections";
	}

	/** Whether the folder holds the collection of that name; system collections go elsewhere. */
	protected boolean accepts(String name) {
		// For example, "orders" is accepted and "system.views" is not; SystemCollectionsNode
		// reverses this test.
		return !name.startsWith("system.");
	}

	@Override
	protected void fill() {
		List<Document> infos = getConnection().getCollectionInfos(getOwnerName());
		if (infos == null) {
			return;
		}
		// An info without a "type" counts as a collection, so only views and other types are
		// dropped. Names are sorted ignoring case, for example "Orders" before "users".
		infos.stream()
				.filter(i -> "collection".equals(i.get("type", "collection")) && accepts(i.getString("name")))
				.sorted((a, b) -> a.getString("name").compareToIgnoreCase(b.getString("name")))
				.forEach(i -> {
					// A missing "options" reads as an empty document, which gives false.
					boolean clustered = i.get("options", new Document()).containsKey("clusteredIndex");
					new CollectionNode(i.getString("name"), clustered, this, clustered);
				});
	}
}
