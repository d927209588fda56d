/*
 * Documents view that relabels its find toolbar item as "Find value" and sends every export
 * request, whatever its query type, to the application window's openExport.
 */
package app.jalnenia.conflicts;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.docsview.DocsView;
import app.utils.export.QueryType;

class FindValueDocsView extends DocsView
{
	final DocumentsPanel owner;

	FindValueDocsView(final DocumentsPanel owner, final Composite parent, final t3.utils.docsview.DocsViewStyle options,
		final t3.utils.settings.Settings settings, final t3.utils.data.source.DocumentSource source, final int style)
	{
		super(parent, options, settings, source, style);
		this.owner = owner;
	}

	@Override
	public void exportDocuments(final QueryType type)
	{
		// The query type argument is not passed on.
		t3.eldanex.gui.AppWindow.getInstance().openExport();
	}

	@Override
	public ToolItem createFindItem(final ToolBar parentToolbar)
	{
		ToolItem item = super.createFindItem(parentToolbar);
		item.setText("Find value");
		return item;
	}
}
