/*
 * Gives each ignored row's text as the entry's stored fieldName, so an empty name shows as a blank
 * cell.
 */
package app.compare.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.compare.model.FieldEntry;

/**
 * The field name column of the ignored fields table.
 */
class IgnoredFieldLabelProvider extends ColumnLabelProvider
{
    final ComparisonConfigDialog dialog;

    IgnoredFieldLabelProvider(ComparisonConfigDialog dialog)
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
