package app.torbetra;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/**
 * Ensures the tree is redrawn when a node is expanded or collapsed.
 *
 */
class TreeExpansionRedrawListener implements ITreeViewerListener
{
    final QueryType parent;

    TreeExpansionRedrawListener( final QueryType parent )
    {
        this.parent = parent;
    }


    @Override
    public void treeCollapsed( TreeExpansionEvent event )
    {
        // Collapsing changes which rows are visible, so the whole tree is repainted rather than
        // relying on the viewer's own refresh.
        this.parent.treeViewer.redraw();
    }


    @Override
    public void treeExpanded( TreeExpansionEvent event )
    {
        // Expanding repaints the tree the same way, so newly shown rows get their custom drawing.
        this.parent.treeViewer.redraw();
    }
}
