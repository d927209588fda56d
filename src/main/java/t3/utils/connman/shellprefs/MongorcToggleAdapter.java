/*
 * Keeps the mongorc field and browse bar enabled in step with the check box, then refreshes the
 * browse icon, which on Linux depends on that state.
 */
package t3.utils.connman.shellprefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

class MongorcToggleAdapter extends SelectionAdapter {

    /**
     * The mongorc browse item; the panel keeps no field for it, so it is passed in.
     */
    final ToolItem browseItem;
    final IntelliShellPreferencesPanel owner;

    MongorcToggleAdapter(IntelliShellPreferencesPanel panel, ToolItem item) {
        this.owner = panel;
        this.browseItem = item;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        boolean selection = owner.mongorcCheckbox.getSelection();
        owner.mongorcPathText.setEnabled(selection);
        owner.mongorcBrowseBar.setEnabled(selection);
        owner.updateBrowseIcon(browseItem);
    }
}
