package t3.utils.auth.parse;

import java.util.Set;

/**
 * One resolved segment of a name: its name, how it was written, the types it has (such as
 * "database", "collection" or "query-cursor") and the segment before it.
 */
public class ItemHelper {
	private final String name;
	private final QueryMode mode;
	/**
	 * A raw Set of the segment's types, stored as given and not copied.
	 */
	private final Set types;
	private final ItemHelper parent;

	public ItemHelper(String name, QueryMode mode, Set types, ItemHelper parent) {
		this.name = name;
		this.mode = mode;
		this.types = types;
		this.parent = parent;
	}

	/** The segment's name, "" for no segment (the top level of the script). */
	public static String nameOf(ItemHelper helper) {
		return helper == null ? "" : helper.getName();
	}

	public String getName() {
		return name;
	}

	public QueryMode getMode() {
		return mode;
	}

	public Set getTypes() {
		return types;
	}

	public ItemHelper getParent() {
		return parent;
	}

	/** Whether the segment is a variable of the script, such as db: a plain name at the start. */
	public boolean isVariable() {
		// Only a first segment written as a plain name counts; any other first segment is not a
		// variable, even with no parent.
		return parent == null && mode == QueryMode.Identifier;
	}

	/**
	 * Returns the name whether or not isVariable holds.
	 */
	public String getVariableName() {
		return name;
	}
}
