package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteQueryListener extends SelectionAdapter{
    final AggregationBuilder builder;

    PasteQueryListener(AggregationBuilder builder){
        super();
        this.builder = builder;
    }

    /**
     * Replaces the pipeline with the aggregate query on the clipboard.
     */
    public void widgetSelected(SelectionEvent e){
        // Each click reads the clipboard as it is then.
        this.builder.pasteQuery();
    }
}
