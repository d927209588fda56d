/*
 * Button listener that calls reloadPermissions on the editor's permission context when selected.
 * It does not touch the viewer or the model itself.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshTreeAdapter extends SelectionAdapter
{
    final MaskingEditorPanel editor;

    RefreshTreeAdapter(MaskingEditorPanel editor)
    {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        editor.permissions.reloadPermissions();
    }
}
