/*
 * Toolbar button listener that sends SecondaryAction.ACTION to the editor panel's controller on
 * each selection, leaving all handling of the action to that controller.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.SecondaryAction;

class SecondaryToolbarAdapter extends SelectionAdapter
{
    final MaskingEditorPanel editor;

    SecondaryToolbarAdapter(MaskingEditorPanel editor)
    {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        editor.controller.dispatch(SecondaryAction.ACTION);
    }
}
