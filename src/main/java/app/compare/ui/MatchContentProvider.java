package app.compare.ui;

import org.eclipse.jface.viewers.IStructuredContentProvider;

import t3.compare.model.FieldEntryList;

/**
 * The rows of the match fields table: the entries of its working list.
 */
class MatchContentProvider implements IStructuredContentProvider
{
    final ComparisonConfigDialog dialog;

    MatchContentProvider(ComparisonConfigDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public Object[] getElements(Object input)
    {
        // The input must be a FieldEntryList. Any other input throws ClassCastException, and a
        // null input throws NullPointerException.
        return ((FieldEntryList) input).toArray();
    }
}
