package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** A tab folder whose pages are added with their titles; the first page added is shown. */
public class TabbedPane extends CTabFolder {

    public TabbedPane(Composite parent, boolean border) {
        super(parent, SWT.TOP | (border ? SWT.BORDER : SWT.NONE));
    }

    /** Adds a tab showing the control, which must be a child of this pane. */
    public CTabItem addTab(String title, Control content) {
        CTabItem item = new CTabItem(this, SWT.NONE);
        item.setText(title);
        // The control must be a child of this folder, or SWT rejects it.
        item.setControl(content);
        // The index is -1 while nothing is selected, so only the first tab added is selected here.
        if (getSelectionIndex() < 0) {
            setSelection(item);
        }
        return item;
    }

    public CTabItem addPage(String title, String tooltip, Control content) {
        CTabItem item = addTab(title, content);
        item.setToolTipText(tooltip);
        return item;
    }
}
