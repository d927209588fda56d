package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/** The rows of the column table: the columns of its table schema. */
class ColumnContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object input) {
        // Any other input, null included, shows an empty table.
        return input instanceof TableSchema schema ? schema.getColumns().toArray() : new Object[0];
    }
}
