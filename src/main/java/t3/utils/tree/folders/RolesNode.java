/*
 * The database's roles, read with the rolesInfo command on FolderContainer's loader thread, one
 * name per entry's "role" field.
 */
package t3.utils.tree.folders;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.connman.Connection;
import t3.utils.tree.Database;
import t3.utils.tree.containers.FolderContainer;

/**
 * The "Roles" folder: the roles defined in the database (rolesInfo).
 */
public class RolesNode extends FolderContainer {

	public RolesNode(Database database) {
		super(database);
	}

	@Override
	protected String getLabel() {
		return "Roles";
	}

	@Override
	protected List<String> fetchNames(Connection connection) {
		List<String> names = new ArrayList<>();
		Document res = connection.getDatabase(getOwnerName()).runCommand(new Document("rolesInfo", 1));
		// A reply without a "roles" list gives no names. A failing command throws, and
		// FolderContainer logs the exception and loads the folder empty.
		res.getList("roles", Document.class, List.of()).forEach(r -> names.add(r.getString("role")));
		return names;
	}
}
