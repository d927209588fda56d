package app.task.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Makes toggle buttons as tool items, each on a small tool bar of its own.
 */
final class ToolItems {

    private ToolItems() {
    }

    /** A toggle with the text, selected or not, that runs the action when toggled. */
    static ToolItem createItem(Composite parent, String text, boolean selected, Runnable onSelect) {
        // Each item gets a tool bar of its own, so it can be placed by the parent's layout like
        // any other control.
        ToolBar bar = new ToolBar(parent, SWT.FLAT);
        // A CHECK item toggles, and the action runs on every toggle, on and off.
        ToolItem item = new ToolItem(bar, SWT.CHECK);
        item.setText(text);
        item.setSelection(selected);
        item.addSelectionListener(new RunnableSelectionListener(onSelect));
        return item;
    }
}
