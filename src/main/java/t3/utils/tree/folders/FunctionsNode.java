/*
 * The database's stored functions, read on FolderContainer's loader thread with one name per
 * document in system.js. Each name becomes a FunctionNode instead of a plain FolderNode.
 */
package t3.utils.tree.folders;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.connman.Connection;
import t3.utils.tree.Database;
import t3.utils.tree.FolderNode;
import t3.utils.tree.FunctionNode;
import t3.utils.tree.containers.FolderContainer;

/**
 * The "Functions" folder: the stored JavaScript functions of system.js.
 */
public class FunctionsNode extends FolderContainer {

	public FunctionsNode(Database database) {
		super(database);
	}

	@Override
	protected String getLabel() {
		return "Functions";
	}

	@Override
	protected List<String> fetchNames(Connection connection) {
		List<String> names = new ArrayList<>();
		// find() has no filter, so every document is read. String.valueOf turns a missing _id into
		// the text "null" instead of failing.
		for (Document d : connection.getDatabase(getOwnerName()).getCollection("system.js").find()) {
			names.add(String.valueOf(d.get("_id")));
		}
		return names;
	}

	@Override
	protected FolderNode createNode(String name) {
		return new FunctionNode(name, this);
	}
}
