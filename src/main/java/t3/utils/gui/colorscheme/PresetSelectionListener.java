/*
 * Gives one table row a fixed preset colour when selected, then redraws that row.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Gives the table row the chosen preset colour. */
class PresetSelectionListener extends SelectionAdapter {

    final ColorEditingSupport support;
    final Object element;
    final PresetColor preset;

    PresetSelectionListener(ColorEditingSupport support, Object element, PresetColor preset) {
        this.support = support;
        this.element = element;
        this.preset = preset;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ((ColorEntry) element).setOption(preset);
        // Without this refresh the viewer would keep showing the row's old colour, since setting
        // the option alone does not redraw it.
        support.getColumnViewer().refresh(element);
    }
}
