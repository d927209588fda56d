/*
 * Lays out each entry in a two-column grid, with a bullet in the first column and the widget the
 * entry creates in the second.
 */
package t3.utils.gui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

/**
 * A list of entries, each after a bullet.
 */
public final class BulletList {

    private BulletList() {
    }

    public static Composite createList(Composite parent, List<BulletItem> items) {
        Composite list = new Composite(parent, SWT.NONE);
        // Two columns pair a bullet with its entry, so each item's create must add exactly one
        // control to the list or the rows shift.
        list.setLayout(GridLayoutFactory.swtNoMargins().setNumColumns(2).setMargins(10, 0).build());
        list.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
        for (BulletItem item : items) {
            Label bullet = new Label(list, SWT.NONE);
            bullet.setText("\u2022");
            // Top alignment keeps the bullet on the first line when an entry wraps.
            bullet.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.CENTER, SWT.TOP).build());
            item.create(list);
        }
        return list;
    }
}
