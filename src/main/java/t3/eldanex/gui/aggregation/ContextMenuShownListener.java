package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class ContextMenuShownListener extends MenuAdapter{
    final Menu menu;
    final AggregationStageTab owner;

    ContextMenuShownListener(AggregationStageTab owner, Menu menu){
        super();
        this.owner = owner;
        this.menu = menu;
    }

    /**
     * Adds a separator only if the menu already has items, so the menu
     * does not start with one. Actions are refreshed after the items are added.
     */
    public void menuShown(MenuEvent e){
        if(this.menu.getItems().length > 0){
            new MenuItem(this.menu, SWT.SEPARATOR);
        }

        AggregationStageTab.addStageMenuItems(this.menu, this.owner.builder, this.owner.stage);
        this.owner.builder.refreshActions();
    }
}
