/*
 * Orders index rows in the view's tree by whichever column the tree currently marks as its sort
 * column, and flips the result for a descending sort. Group rows compare as equal to everything.
 */
package t3.eldanex.gui.index;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import t3.eldanex.gui.index.model.IndexGroup;
import t3.eldanex.gui.index.model.IndexInfo;
import t3.utils.comparison.Comparisons;
import t3.utils.parse.DateParser;

class IndexSortComparator extends ViewerComparator {

	final IndexManagerView owner;
	final TreeColumn nameColumn;
	final TreeColumn typeColumn;
	final TreeColumn ownerColumn;
	final TreeColumn countColumn;
	final TreeColumn createdColumn;

	IndexSortComparator(IndexManagerView view, TreeColumn nameColumn2, TreeColumn typeColumn2,
			TreeColumn ownerColumn2, TreeColumn countColumn2, TreeColumn createdColumn2) {

		this.owner = view;
		this.nameColumn = nameColumn2;
		this.typeColumn = typeColumn2;
		this.ownerColumn = ownerColumn2;
		this.countColumn = countColumn2;
		this.createdColumn = createdColumn2;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {

		// do not compare when either element is an IndexGroup

		int result = 0;

		Tree tree = owner.treeViewer.getTree();
		TreeColumn column = tree.getSortColumn();

		// Any pair involving a group compares as equal, so the casts below see only IndexInfo
		// rows.
		if (e1 instanceof IndexGroup || e2 instanceof IndexGroup)
			return 0;

		IndexInfo o1 = (IndexInfo) e1;
		IndexInfo o2 = (IndexInfo) e2;

		// Columns are matched by identity; with no sort column, or one not listed here, result
		// stays 0.
		if (column == nameColumn) {
			result = o1.getName().compareTo(o2.getName());
		} else if (column == typeColumn) {
			result = o1.getType().compareTo(o2.getType());
		} else if (column == ownerColumn) {
			result = o1.getOwner().compareTo(o2.getOwner());
		} else if (column == countColumn) {
			Number number1 = o1.getCount();
			Number number2 = o2.getCount();
			// Counts are compared as doubles, so any Number subtype works; for example, 7 against
			// 12.0 gives a negative result.
			result = Double.compare(number1.doubleValue(), number2.doubleValue());
		} else if (column == createdColumn) {
			String o1Str = o1.getCreated();
			String o2Str = o2.getCreated();
			String sinceStr = " since ";
			try {
				// Values of the form "<number> since <date>" sort by the number first and the
				// parsed date second; "12 since A" sorts after "5 since B", where plain string
				// order would put it before.
				if (StringUtils.contains(o1Str, sinceStr) && StringUtils.contains(o2Str, sinceStr)) {

					String[] o1Arr = o1Str.split(sinceStr);
					String[] o2Arr = o2Str.split(sinceStr);

					result = Long.valueOf(Long.parseLong(o1Arr[0])).compareTo(Long.valueOf(Long.parseLong(o2Arr[0])));
					if (result == 0) {
						result = Comparisons.compare(DateParser.parse(o1Arr[1]), DateParser.parse(o2Arr[1]));
					}
				} else {
					result = o1Str.compareTo(o2Str);
				}

			} catch (NumberFormatException ex) {
				// A leading part that is not a number falls back to plain string order; only
				// NumberFormatException is caught here.
				result = o1Str.compareTo(o2Str);
			}
		}
		int dir = tree.getSortDirection();
		// SWT.DOWN negates the result; any other direction keeps ascending order.
		if (dir == SWT.DOWN)
			result = -1 * result;
		return result;
	}

}
