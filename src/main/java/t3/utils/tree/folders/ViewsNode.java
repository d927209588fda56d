/*
 * A database folder of views; its fill makes a ViewNode from each view info that the connection
 * has for the database.
 */
package t3.utils.tree.folders;

import java.util.List;

import t3.utils.connman.ViewInfo;
import t3.utils.tree.Database;
import t3.utils.tree.ViewNode;
import t3.utils.tree.containers.ViewContainer;

/**
 * The "Views" folder of a database.
 */
public class ViewsNode extends ViewContainer {

	public ViewsNode(Database database) {
		super(database);
	}

	@Override
	protected String getLabel() {
		return "Views";
	}

	@Override
	protected void fill() {
		// Null when the connection has nothing for the database, and the folder then stays empty.
		List<ViewInfo> views = getConnection().getViewInfos(getOwnerName());
		if (views != null) {
			views.forEach(v -> new ViewNode(v, this));
		}
	}
}
