/*
 * Base for the tree's nodes: each node holds optional labels (color, alias, note, flag) and finds
 * its connection by walking up through getParent until a root overrides the lookup. Subclasses
 * supply the parent and the name. Display text and tooltip details are built from the name and
 * these labels.
 */
package t3.utils.tree;

import com.google.common.base.Strings;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.Messages;
import t3.utils.connman.Connection;
import t3.utils.ui.StyledStrings;

public abstract class BaseNode implements TreeNode {
	private Color color = null;
	private String alias = null;
	private String note = null;
	/**
	 * Uses Boolean rather than boolean, so null means the flag was never set; clearFlag returns it
	 * to null.
	 */
	private Boolean flag = null;

	public abstract BaseNode getParent();

	public Connection getConnection() {
		// Recurses up the parent chain; a root node must override this, because getParent would be
		// null there.
		return getParent().getConnection();
	}

	public ConnectionNode getConnectionNode() {
		return getParent().getConnectionNode();
	}

	public Color getColor() {
		// An unset color is inherited from the nearest ancestor that has one; a root with no color
		// gives null.
		if (color == null && getParent() != null)
			return getParent().getColor();
		else
			return this.color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void clearAlias() {
		setAlias(null);
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void clearNote() {
		setNote(null);
	}

	/**
	 * Color is not reset here; only note, alias and flag go back to null.
	 */
	public void resetLabels() {
		clearNote();
		clearAlias();
		clearFlag();
	}

	public Boolean getFlag() {
		return flag;
	}

	public void setFlag(Boolean flag) {
		this.flag = flag;
	}

	public void clearFlag() {
		setFlag(null);
	}

	public abstract String getName();

	public String getDisplayName() {
        // An empty alias counts the same as null; otherwise the alias is placed directly in front
        // of the name, so alias "prod" and name "db1" give "prod" followed by "db1" with nothing
        // in between.
        return Strings.isNullOrEmpty(getAlias()) ? getName() : getAlias() + getName();
	}

	public StyledString getStyledName() {
        return Messages.styledName(getName(), getAlias());
	}

	public boolean hasTooltip() {
		return false;
	}

    public void fetchTooltip(Consumer<StyledString> tooltipConsumer, boolean forceRefresh) { }

	public String toString() {
		return getName();
	}

	protected static StyledString noteString(String txt) {
		// The labeled note is cut to 100 characters for the tooltip.
		return StyledStrings.truncate(Messages.labeled("Note:", txt), 100, true);
	}

	protected StyledString getTooltipDetails() {
		String alias = getAlias();
		String note = getNote();
		StyledString details = new StyledString();
		// Each label adds its own line only when set, so a node with neither label gives an empty
		// StyledString.
		if (alias != null) {
			Messages.appendLine(details, Messages.labeled("Alias:", alias));
		}
		if (note != null) {
			Messages.appendLine(details, noteString(note));
		}
		return details;
	}
}
