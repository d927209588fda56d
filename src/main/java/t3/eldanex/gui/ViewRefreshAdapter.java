/*
 * Selection listener that calls refresh on the given ResultsView each time the attached widget is
 * selected.
 */
package t3.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewRefreshAdapter extends SelectionAdapter {

    final ResultsView view;

    ViewRefreshAdapter(ResultsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        view.refresh();
    }
}
