/*
 * Labels column selection cells by their base path, showing a click prompt while no path is set.
 * Elements must be ColumnSelection instances, and the stored owner plays no part in the text.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.mapping.ColumnSelection;

class SelectColumnLabelProvider extends ColumnLabelProvider {
    final SourceComposite owner;

    SelectColumnLabelProvider(SourceComposite owner) {
        super();
        this.owner = owner;
    }

    @Override
    public String getText( Object element ) {
        ColumnSelection selection = (ColumnSelection) element;
        String basePath = selection.getBasePath();
        return basePath != null ? basePath : "(click here to select column)";
    }
}
