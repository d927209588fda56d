/*
 * Toolbar listener that, on each selection, asks the builder it was given to copy the pipeline's
 * aggregate query; it keeps no other state.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyQueryListener extends SelectionAdapter{
    final AggregationBuilder builder;

    CopyQueryListener(AggregationBuilder builder){
        super();
        this.builder = builder;
    }

    /**
     * Puts the pipeline's aggregate query on the clipboard.
     */
    public void widgetSelected(SelectionEvent e){
        this.builder.copyQuery();
    }
}
