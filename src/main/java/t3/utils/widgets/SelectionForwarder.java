/*
 * Selection listener that copies the source holder's current selection onto the other holder's
 * target control whenever a selection event arrives.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionForwarder extends SelectionAdapter {

    final ControlHolder source;
    final ControlHolder holder;

    SelectionForwarder(ControlHolder holder, ControlHolder source) {
        this.holder = holder;
        this.source = source;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        holder.target.setSelection(source.getSelection());

    }
}
