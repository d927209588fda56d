package t3.eldanex.gui.fieldtree;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import t3.utils.connman.ConnectionRegistry;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.StyledLabelProvider;

/**
 * Gets the styled-text for the document in the tree nodes, and shows a broken-link
 * image when the document's connection is not available.
 */
class StyledNodeLabelProvider extends StyledLabelProvider {
	final SchemaPanel owner;
	StyledNodeLabelProvider(SchemaPanel owner) {
		this.owner = owner;
	}
	@Override
	public Image getImage(Object element) {
		TreeNodeWrapper value = (TreeNodeWrapper) element;
		// The broken-link icon takes precedence over the normal image whenever the document's
		// connection is down.
		if(!ConnectionRegistry.getInstance().isConnected(value.getNode().getDocument().getConnectionKey()))
			return IconLoader.getImage(IconName.LinkBreak);
		return super.getImage(element);
	}
	public StyledString getStyledText(Object element) {		
		TreeNodeWrapper value = (TreeNodeWrapper) element;		
		// The label is the whole document's styled string, not the node's own name.
		return value.getNode().getDocument().toStyledString();
	}
}
