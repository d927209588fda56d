/*
 * Selection listener that marks the results view as the results tab and then updates its query
 * code; tabKind is set first so the update sees the new kind.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabKind;

class ResultsTabSelectionAdapter extends SelectionAdapter {

    final ResultsView view;

    ResultsTabSelectionAdapter(ResultsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        view.tabKind = TabKind.RESULTS_TAB;
        view.updateQueryCode();
    }
}
