package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Follows a column viewer: when a row is chosen (opened by double click or Enter), the subclass
 * gets its element.
 */
public abstract class MongoAppController {

    protected MongoAppController(ColumnViewer viewer) {
        // Only the first element of a multiple selection is passed; it is null when the selection
        // is empty.
        viewer.addOpenListener(event -> onChosen(((IStructuredSelection) event.getSelection()).getFirstElement()));
    }

    /** The element of the chosen row. */
    protected abstract void onChosen(Object selectedValue);
}
