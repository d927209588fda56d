package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

class NbClosure3 extends SelectionAdapter{
    final AggregationStageTab owner;

    NbClosure3(AggregationStageTab owner){
        super();
        this.owner = owner;
    }

    /**
     * Puts the chosen template into the editor; the entries that name no template are left alone.
     */
    public void widgetSelected(SelectionEvent e){
        String name = ((Combo)e.widget).getText();
        // Entries are compared with the markers' text, so a template named like a marker could
        // never be chosen.
        if(!name.equals(TemplateMarker.EMPTY.toString()) && !name.equals(TemplateMarker.CUSTOM.toString())){
            this.owner.chooseTemplate(name);
        }
    }
}
