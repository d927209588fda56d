package t3.eldanex.gui.index.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A heading row of the index manager's tree with the indexes below it.
 */
public class IndexGroup {

	private final String name;
	/**
	 * A live list; rows are added to it directly.
	 */
	private final List<IndexInfo> indexes = new ArrayList<>();

	public IndexGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<IndexInfo> getIndexes() {
		return indexes;
	}

	@Override
	public String toString() {
		// The tree shows the heading by its name.
		return name;
	}
}
