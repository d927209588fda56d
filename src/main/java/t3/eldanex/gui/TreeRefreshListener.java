/*
 * Selection listener for an index hint composite: on selection it recomputes the hint value, then
 * updates the control states, and finally notifies the composite's listeners once the new value is
 * in place.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TreeRefreshListener extends SelectionAdapter {

    final IndexHintComposite treePanel;

    TreeRefreshListener(IndexHintComposite treePanel) {
        this.treePanel = treePanel;
    }


    @Override
    public void widgetSelected(SelectionEvent arg0) {
        treePanel.recomputeHintValue();
        treePanel.updateControlStates();
        treePanel.fireListeners();
    }

}
