/*
 * Builds the masking tab's top row: a label naming the source collection, a text field for the
 * target collection, a button that writes the masked copy, and a right-aligned tool bar that
 * expands, collapses and reloads the field tree. It reads the controller from the page's editor
 * panel, so that panel must exist before the toolbar is made.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;

/**
 * The top row of the masking tab: the source, the target collection and writing the masked copy,
 * and the field tree's expand, collapse and reload.
 */
class MaskingToolbar {

    final MaskingController controller;
    final Text targetText;

    MaskingToolbar(MaskingPage page, Composite parent) {
        this.controller = page.panel.controller;
        Composite row = new Composite(parent, SWT.NONE);
        row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Four columns, one each for the label, the target text, the write button's tool bar and
        // the field tree's tool bar.
        row.setLayout(new GridLayout(4, false));
        new Label(row, SWT.NONE).setText("Mask " + page.databaseName + "." + page.collectionName + " into collection:");
        targetText = new Text(row, SWT.BORDER);
        GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        data.widthHint = 220;
        targetText.setLayoutData(data);
        ToolBar write = new ToolBar(row, SWT.FLAT | SWT.RIGHT);
        // The adapter is handed this toolbar, whose controller and targetText are already set at
        // this point.
        item(write, "Write Masked Copy", IconName.DataMasking, new TertiaryToolbarAdapter(this));
        ToolBar tree = new ToolBar(row, SWT.FLAT | SWT.RIGHT);
        // Grabbing the spare width and aligning to the end pushes the tree tools to the right
        // edge.
        tree.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        item(tree, "Expand Fields", IconName.ExpandDown, new ExpandAdapter(page));
        item(tree, "Collapse Fields", IconName.CollapseUp, new CollapseAdapter(page));
        item(tree, "Reload Fields", IconName.Refresh, new ReloadAdapter(page));
    }

    static ToolItem item(ToolBar bar, String text, IconName icon, SelectionListener listener) {
        ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setText(text);
        item.setImage(IconLoader.getImage(icon));
        item.addSelectionListener(listener);
        return item;
    }
}
