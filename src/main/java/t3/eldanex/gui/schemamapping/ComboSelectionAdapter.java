/*
 * Forwards a combo choice to a ValueSetter. Each time the CCombo is selected, the stored value and
 * the combo's current selection index are passed to the handler's setValue.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionAdapter extends SelectionAdapter {
    final Object value;
    final CCombo combo;
    final ValueSetter handler;

    ComboSelectionAdapter(ValueSetter handler, final Object value, final CCombo combo) {
        super();
        this.handler = handler;
        this.value = value;
        this.combo = combo;
    }

    @Override
    public void widgetSelected( final SelectionEvent e ) {
        handler.setValue( value, combo.getSelectionIndex() );
    }
}
