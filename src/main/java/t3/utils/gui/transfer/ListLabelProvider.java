package t3.utils.gui.transfer;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of both lists of a {@link DualListPage}: each item's text, with the page's image.
 */
class ListLabelProvider extends ColumnLabelProvider {
    ListLabelProvider(final DualListPage _owner) {
        owner = _owner;
    }

    @Override
    public String getText(final Object _element) {
        return String.valueOf(_element);
    }

    @Override
    public Image getImage(final Object _element) {
        return owner.getLabelImage();
    }

    final DualListPage owner;
}
