/*
 * Gives each compare row's text as the entry's stored fieldName, so an empty name shows as a blank
 * cell.
 */
package app.compare.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.compare.model.FieldEntry;

/**
 * The field name column of the compare fields table.
 */
class CompareFieldLabelProvider extends ColumnLabelProvider
{
    final ComparisonConfigDialog dialog;

    CompareFieldLabelProvider(ComparisonConfigDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public String getText(Object element)
    {
        // The cast requires the table input to hold only FieldEntry rows.
        return ((FieldEntry) element).fieldName;
    }
}
