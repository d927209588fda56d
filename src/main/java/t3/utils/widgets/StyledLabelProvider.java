package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;

/**
 * Column label provider for styled cells (wrap it in a DelegatingStyledCellLabelProvider);
 * subclasses give the styled text, by default the plain text.
 */
public class StyledLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {

    @Override
    public StyledString getStyledText(Object element) {
        String text = getText(element);
        // A null text gives an empty styled string.
        return new StyledString(text != null ? text : "");
    }

    /** Whether the element's text is drawn by {@link #paint(Event, Object)}; always by default. */
    protected boolean shouldShow(Object element) {
        return true;
    }

    /** Draws the texts of the tree's column, over what the tree draws there. */
    public void paintColumn(Tree tree, int column) {
        // Each call adds one more listener, kept for the tree's lifetime; calling twice draws the
        // text twice.
        tree.addListener(SWT.PaintItem, e -> {
            if (e.index == column) {
                paint(e, e.item.getData());
            }
        });
    }

    /** Draws the element's styled text into its cell (an SWT.PaintItem event). */
    protected void paint(Event event, Object element) {
        if (shouldShow(element)) {
            String text = getStyledText(element).getString();
            int height = event.gc.textExtent(text).y;
            // Inset 2 pixels and centred vertically: a 20-pixel cell and 14-pixel text start 3
            // pixels down; taller text starts at the top. true keeps the cell's background.
            event.gc.drawText(text, event.x + 2, event.y + Math.max(0, (event.height - height) / 2), true);
        }
    }
}
