/*
 * On a mouse double click, expands the owning tab's results area and then fires a change, so
 * listeners see the restored layout.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickRestoreListener extends MouseAdapter{
    final AggregationStageTab owner;

    DoubleClickRestoreListener(AggregationStageTab owner){
        super();
        this.owner = owner;
    }

    public void mouseDoubleClick(MouseEvent se){
        this.owner.expandResults();
        this.owner.fireChanged();
    }
}
