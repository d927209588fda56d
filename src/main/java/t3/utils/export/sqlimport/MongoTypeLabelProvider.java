package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** The type of the column's field. */
class MongoTypeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        // Same text as the type combo's items, so the cell and its editor agree.
        return ((ColumnNode) element).getType().toString();
    }
}
