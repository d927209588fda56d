/*
 * Opens the platform colour dialog, starting from the row's current colour, and stores the colour
 * the user picks as a custom colour before redrawing that row.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;

/** Lets the user pick any colour for the table row; cancelling keeps the old one. */
class CustomSelectionListener extends SelectionAdapter {

    final ColorEditingSupport support;
    final Object element;

    CustomSelectionListener(ColorEditingSupport support, Object element) {
        this.support = support;
        this.element = element;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The element must be a ColorEntry, or this cast fails.
        ColorEntry entry = (ColorEntry) element;
        ColorDialog dialog = new ColorDialog(support.composite.getShell());
        dialog.setRGB(entry.getOption().getRGB());
        RGB rgb = dialog.open();
        // ColorDialog.open returns null on cancel, so the entry keeps its option.
        if (rgb != null) {
            entry.setOption(new CustomColor(rgb));
            // Refreshing just this element redraws the row with its new colour.
            support.getColumnViewer().refresh(element);
        }
    }
}
