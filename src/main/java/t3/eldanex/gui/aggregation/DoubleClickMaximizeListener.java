/*
 * On a mouse double click, collapses the results area of the owning stage tab. Every other mouse
 * event keeps the adapter's empty default.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickMaximizeListener extends MouseAdapter{
    final AggregationStageTab owner;

    DoubleClickMaximizeListener(AggregationStageTab owner){
        super();
        this.owner = owner;
    }

    public void mouseDoubleClick(MouseEvent se){
        this.owner.collapseResults();
    }
}
