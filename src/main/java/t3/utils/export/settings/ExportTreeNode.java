/*
 * Presents one ExportUnit as an ExportItem for a tree view, deriving titles, tooltips, paths and
 * error text from the unit's connection info and target status. It also holds a mutable index and
 * an associated CTabItem; callers set both, and no other method here reads them. A unit whose
 * connection info has details gets one TargetPicker child per detail line, each pointing back to
 * this node.
 */
package t3.utils.export.settings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

import t3.utils.export.sources.CompositeConnectionInfo;
import t3.utils.export.c.ConnectionInfo;
import t3.utils.export.sources.MultiConnectionInfo;
import t3.utils.export.units.ExportUnit;

public class ExportTreeNode implements ExportItem {

	private int index;
	private ExportUnit exportUnit;
	private CTabItem tabItem;
	
	public ExportTreeNode(int index, ExportUnit exportUnit) {
		super();
		this.index = index;
		this.exportUnit = exportUnit;
	}

	public ExportUnit getExportUnit() {
		return exportUnit;
	}


	@Override
	public String getTitle() {
		// Appends " (Stale)" when the unit is stale; for example, a title "db1" becomes "db1
		// (Stale)".
		return exportUnit.getConnectionInfo().getTitle() + (exportUnit.isStale() ? " (Stale)" : "");
	}
	
	@Override
	public StyledString getStyledTitle() {
		return exportUnit.getConnectionInfo().getStyledTitle().append(exportUnit.isStale() ? " (Stale)" : "");
	}
	
	@Override
	public String getTooltip() {
		final ConnectionInfo info = exportUnit.getConnectionInfo();
		// Multi-connection and composite sources show their full details as the tooltip; every
		// other source shows its summary.
		if (info instanceof MultiConnectionInfo || info instanceof CompositeConnectionInfo) {
			return info.getDetails();
		} else {
			return info.getSummary();
		}
		
	}
	
	@Override
	public String getPath() {
		return exportUnit.getConnectionInfo().getPath();
	}
	
	@Override
	public String getDescription() {
		return exportUnit.getConnectionInfo().getDescription();
	}

	@Override
	public String getErrorMessage() {
		// With no target status the message is empty. A delegated status defers to its delegate;
		// otherwise an invalid status gives its error text and a valid one gives the target's
		// string form.
		if (exportUnit.getTargetStatus() == null) return "";
		
		if (exportUnit.getTargetStatus().isDelegated()) {
			return exportUnit.getTargetStatus().getDelegate().getErrorMessage();
		} else {
			return !exportUnit.getTargetStatus().isValid() ? 
					exportUnit.getTargetStatus().getErrorText() : 
						exportUnit.getTargetStatus().getTarget().toString();
		}
	}
	
	@Override
	public StyledString getStyledErrorMessage() {
		// Follows the same cases as getErrorMessage but wraps each result in a StyledString.
		if (exportUnit.getTargetStatus() == null) return new StyledString("");
		
		if (exportUnit.getTargetStatus().isDelegated()) {
			return exportUnit.getTargetStatus().getDelegate().getStyledErrorMessage();
		} else {
			return !exportUnit.getTargetStatus().isValid() ? 
					new StyledString(exportUnit.getTargetStatus().getErrorText()) : 
						new StyledString(exportUnit.getTargetStatus().getTarget().toString());
		}
	}
	
	@Override
	public String getDescriptionTitle() {
		return exportUnit.getDescriptor().getDescriptionTitle();
	}
	
	@Override
	public boolean hasDetails() {
		return exportUnit.getConnectionInfo().hasDetails();
	}
	
	@Override
	public List getChildren() {
		// Details are split on newlines, one child per line; "a\nb" yields two children. Returns
		// null rather than an empty list when the info has no details.
		if (exportUnit.getConnectionInfo().hasDetails()) {
			String rawDetails = exportUnit.getConnectionInfo().getDetails();
			List children = new ArrayList();
			for (String detail: rawDetails.split("\n")) {
				children.add(new TargetPicker(detail, this));
			}
			return children;
		} else {
			return null;
		}
	}

	public int getIndex() {
		return index;
	}

	public CTabItem getTabItem() {
		return tabItem;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setTabItem(CTabItem item) {
		this.tabItem = item;
	}

	@Override
	public boolean isStale() {
		return exportUnit.isStale();
	}
	
	@Override
	public boolean isConfigured() {
		return exportUnit.isConfigured();
	}
}
