package app.compare.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.compare.model.FieldEntry;

/**
 * The "Match on" column of the compare fields table: whether the entry is a path or a field name.
 */
class CompareMatchLabelProvider extends ColumnLabelProvider
{
    final ComparisonConfigDialog dialog;

    CompareMatchLabelProvider(ComparisonConfigDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public String getText(Object element)
    {
        // The label comes from the path type itself, so it matches the items ValueEditingSupport
        // offers in its combo.
        return ((FieldEntry) element).pathType.getLabel();
    }
}
