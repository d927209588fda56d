/*
 * Toolbar button listener that sends PrimaryAction.ACTION to the editor panel's controller on each
 * selection, leaving all handling of the action to that controller.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.PrimaryAction;

class PrimaryToolbarAdapter extends SelectionAdapter
{
    final MaskingEditorPanel editor;

    PrimaryToolbarAdapter(MaskingEditorPanel editor)
    {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        editor.controller.dispatch(PrimaryAction.ACTION);
    }
}
