/*
 * Supplies the tree's label text, icon and foreground colour for each element, casting it to
 * BaseNode. Text and icons come from the owner's labels object; colour comes from the node only
 * when the connection colouring feature is present.
 */
package t3.utils.tree;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.AppFeature;
import app.utils.BundleInfo;
import t3.utils.viewers.ColoredLabelProvider;

class NodeLabelProvider extends ColoredLabelProvider
{
	final TreeOwner treeView;

	NodeLabelProvider(TreeOwner treeView)
	{
		this.treeView = treeView;
	}

	public String getNodeText(BaseNode node)
	{
		return this.treeView.labels.getText(node);
	}

	public Color getNodeColor(BaseNode node)
	{
		if(BundleInfo.hasFeature(AppFeature.CONNECTION_COLORING))
			return node.getColor();
		// A null colour tells the viewer to use its default foreground.
		return null;
	}

	public Image getNodeImage(BaseNode node)
	{
		return this.treeView.labels.getImage(node);
	}

	@Override
	public Color getForeground(Object object)
	{
		return getNodeColor((BaseNode)object);
	}

	@Override
	public Image getImage(Object object)
	{
		return getNodeImage((BaseNode)object);
	}

	@Override
	public String getText(Object object)
	{
		return getNodeText((BaseNode)object);
	}
}
