package app.torbetra;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.app.torbetra.model.KeyEntry;

/**
 * One kind of change a synchronization makes (inserts, updates or deletes in the target) with its
 * check box in the synchronization window; ticking it takes its documents into the run.
 */
class SyncOwner {
    /**
     * The owning controller is kept so the selection listener can reach it.
     */
    final MongoAppController parent;
    final List<KeyEntry> entries;
    final Button button;

    SyncOwner(MongoAppController parent, Composite area, String action, List<KeyEntry> entries) {
        this.parent = parent;
        this.entries = entries;
        button = new Button(area, SWT.CHECK);
        // The label gives the action and the count, with the singular only for one: "1 document",
        // but "0 documents" and "3 documents".
        button.setText(action + " " + entries.size() + (entries.size() == 1 ? " document" : " documents"));
        // An empty kind starts unticked and can't be ticked, so the user can't add it to a run.
        button.setEnabled(!entries.isEmpty());
        button.setSelection(!entries.isEmpty());
        button.addSelectionListener(new OwnerSelectionListener(this));
    }

    boolean isChosen() {
        return button.getSelection();
    }
}
