/*
 * Provides a text cell editor for a field name column and, once a sample document is set, attaches
 * Ctrl+Space completion over every field path in that document. setSampleDocument walks the
 * document tree depth-first and rebuilds the path list. Each later getCellEditor call turns that
 * list into proposals, so the sample must be set before editing starts for its paths to be
 * offered. Committed text is trimmed, stored in the FieldEntry, and then the row is refreshed.
 */
package app.compare.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.compare.model.FieldEntry;
import utils.document.ContainerNode;
import utils.document.DocumentNode;
import utils.document.DocumentRoot;

/**
 * Edits a field name; with a sample document, Ctrl+Space proposes its field paths.
 */
class FieldEditingSupport extends EditingSupport
{
    /**
     * Dotted paths of the sample document in visiting order; empty while no sample is set.
     */
    private final List<String> paths = new ArrayList<>();

    FieldEditingSupport(ColumnViewer viewer)
    {
        super(viewer);
    }

    /** The document whose field paths are proposed; null for none. */
    void setSampleDocument(DocumentRoot sampleDocument)
    {
        // Clearing first keeps paths from a previous sample out of the proposals.
        paths.clear();
        if (sampleDocument != null)
        {
            collect(sampleDocument, "");
        }
    }

    private void collect(ContainerNode node, String prefix)
    {
        for (Object child : node.getChildren())
        {
            // A parent is added before its children, with a dot between levels: a root child 'a'
            // holding 'b' yields 'a', then 'a.b'.
            String path = prefix + ((DocumentNode) child).getName();
            paths.add(path);
            if (child instanceof ContainerNode)
            {
                collect((ContainerNode) child, path + ".");
            }
        }
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        TextCellEditor editor = new TextCellEditor((Composite) getViewer().getControl());
        if (!paths.isEmpty())
        {
            // Filtering narrows the proposals to those starting with the typed text. The list is
            // copied into each new editor, so a later sample change affects only editors created
            // after it.
            SimpleContentProposalProvider proposals = new SimpleContentProposalProvider(paths.toArray(new String[0]));
            proposals.setFiltering(true);
            ContentProposalAdapter adapter = new ContentProposalAdapter(editor.getControl(), new TextContentAdapter(),
                proposals, KeyStroke.getInstance(SWT.CTRL, ' '), null);
            // The replace style swaps the whole cell text for the accepted path instead of
            // inserting the path at the caret.
            adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
        }
        return editor;
    }

    @Override
    protected boolean canEdit(Object element)
    {
        return true;
    }

    @Override
    protected Object getValue(Object element)
    {
        return ((FieldEntry) element).fieldName;
    }

    @Override
    protected void setValue(Object element, Object value)
    {
        ((FieldEntry) element).fieldName = ((String) value).trim();
        // Trimming drops spaces typed around the name, so an all-blank entry becomes an empty
        // name. Null properties refresh every column of the row.
        getViewer().update(element, null);
    }
}
