/*
 * Starts column selection on its owner composite whenever the attached widget is selected; the
 * event details are not used.
 */
package t3.eldanex.gui.schemamapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SourceSelectionAdapter extends SelectionAdapter {
    final SourceComposite owner;

    SourceSelectionAdapter(SourceComposite owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e ) {
        this.owner.selectColumn();
    }
}
