/*
 * Holds a collection's index child nodes and produces the "Indexes (n)" label. Its list is changed
 * under the object's lock, and it can be reloaded from the connection or given a loading
 * placeholder.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import t3.utils.connman.Connection;

public class IndexesNode extends ColoredNode {

	private final List indexes = new ArrayList();
	private final CollectionNode collection;

	public IndexesNode(CollectionNode collection) {
		this.collection = collection;
	}

	public BaseNode getParent() {
		return collection;
	}

	public String getName() {
		String suffix;
		// Clustered and "system.buckets." collections with no children show "Indexes (0)". Any
		// other empty list shows "Indexes (...)", and three children show "Indexes (3)".
		if (!(Boolean.TRUE.equals(collection.getClustered()) || collection.getName().startsWith("system.buckets.")) || getChildCount() != 0) {
			if (getChildCount() > 0)
				suffix = " (" + getChildCount() + ")";
			else
				suffix = " (...)";
		} else
			suffix = " (0)";
		return "Indexes" + suffix;
	}

	public Database getDatabase() {
		return collection.getDatabase();
	}

	/** Replaces the child nodes with the index names currently reported by the connection. */
	public void loadIndexes() {
		// The list is cleared first, so a missing connection or a null name list leaves no
		// children.
		clear();
		Connection c = getConnection();
		if (c == null) return;
		// The virtual flag of the collection is passed as the special flag.
		List list = c.getIndexNames(collection.getOwnerName(), collection.getName(), isSpecial());
		if (list == null) return;
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			String idxName = (String) iterator.next();
			new IndexNode(new IndexInfo(idxName), this);
		}
	}

	public boolean isSpecial() {
		return collection.isVirtual();
	}

	public CollectionNode getCollection() {
		return collection;
	}

	/**
	 * Returns the live list itself, not a copy; reading it does not take this object's lock.
	 */
	public List getChildren() {
		return indexes;
	}

	public synchronized void addChild(IndexNode n) {
		indexes.add(n);
	}

	public synchronized void showLoading() {
		// The placeholder is marked, so CollectionNode.hasVisibleChildren treats it as no real
		// index.
		new IndexNode(new IndexInfo("Loading..."), this).setMarked(true);
	}

	public synchronized void removeChild(IndexNode n) {
		indexes.remove(n);
	}

	public synchronized int getChildCount() {
		return indexes.size();
	}

	public synchronized void clear() {
		indexes.clear();
	}
}
