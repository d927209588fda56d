/*
 * Toolbar button listener that holds a MaskingToolbar and, on each selection, sends
 * TertiaryAction.ACTION through that toolbar's controller field.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.TertiaryAction;

class TertiaryToolbarAdapter extends SelectionAdapter
{
    final MaskingToolbar controller;

    TertiaryToolbarAdapter(MaskingToolbar controller)
    {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        controller.controller.dispatch(TertiaryAction.ACTION);
    }
}
