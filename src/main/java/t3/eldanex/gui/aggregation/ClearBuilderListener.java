/*
 * Clears the aggregation builder on every selection event, with no confirmation step and no change
 * event fired here.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearBuilderListener extends SelectionAdapter{
    final AggregationBuilder builder;

    ClearBuilderListener(AggregationBuilder builder){
        super();
        this.builder = builder;
    }

    public void widgetSelected(SelectionEvent e){
        this.builder.clear();
    }
}
