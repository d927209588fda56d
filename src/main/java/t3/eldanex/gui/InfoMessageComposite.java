/*
 * Two-column composite that shows a fixed message: an info icon sits top-centred in the first
 * column, and a wrapping text label fills the second column and grabs the remaining space in both
 * directions.
 */
package t3.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconType;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

public class InfoMessageComposite extends Composite {

    public InfoMessageComposite(Composite parent, String infoMessage) {
        super(parent, SWT.NONE);
        // Compact grid with one column for the icon and one for the message, with margins of 10
        // and 0.
        this.setLayout(GridLayoutFactory.createCompact().setColumns(2).setMargins(10, 0).build());

        Label iconLabel = new Label(this, SWT.NONE);
        iconLabel.setLayoutData(GridDataBuilder.create().setAlignment(SWT.CENTER, SWT.TOP).build());
        iconLabel.setImage(IconLoader.getImage(IconType.Info));

        Label message = new Label(this, SWT.WRAP);
        message.setLayoutData(GridDataBuilder.create().setGrab(true, true).build());
        message.setText(infoMessage);
    }

}
