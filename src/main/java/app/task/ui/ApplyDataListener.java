/*
 * On each selection, reads the host's kind selector and passes its current value, cast to
 * TaskKind, to the host's changeKind.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyDataListener extends SelectionAdapter {
    final ApplyHost owner;

    ApplyDataListener(ApplyHost owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.changeKind((TaskKind) owner.kindSelector.getSelected());
    }
}
