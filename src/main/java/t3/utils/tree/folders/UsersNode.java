/*
 * The database's users, read with the usersInfo command on FolderContainer's loader thread, one
 * name per entry's "user" field.
 */
package t3.utils.tree.folders;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.connman.Connection;
import t3.utils.tree.Database;
import t3.utils.tree.containers.FolderContainer;

/**
 * The "Users" folder: the users defined in the database (usersInfo).
 */
public class UsersNode extends FolderContainer {

	public UsersNode(Database database) {
		super(database);
	}

	@Override
	protected String getLabel() {
		return "Users";
	}

	@Override
	protected List<String> fetchNames(Connection connection) {
		List<String> names = new ArrayList<>();
		Document res = connection.getDatabase(getOwnerName()).runCommand(new Document("usersInfo", 1));
		// A reply without a "users" list gives no names. A failing command throws, and
		// FolderContainer logs it and loads the folder empty.
		res.getList("users", Document.class, List.of()).forEach(u -> names.add(u.getString("user")));
		return names;
	}
}
