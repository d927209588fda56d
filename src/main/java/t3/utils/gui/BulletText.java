/*
 * Makes a wrapping label that fills the bullet list's second column.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;

/**
 * A bullet list entry of wrapping text.
 */
public class BulletText implements BulletItem {

    private final String text;

    public BulletText(String text) {
        this.text = text;
    }

    @Override
    public Control create(Composite parent) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        // A small width hint together with horizontal grab makes the label wrap to the column's
        // width instead of widening the list to fit the whole text.
        label.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setHint(100, -1).build());
        return label;
    }
}
