/*
 * Builds a bordered two-column composite through create: a bold title across both columns, then
 * the status line. For the no-seat and expired usage-token states, a "Why?" link sits beside the
 * status line. The link opens the matching explanation dialog and then runs onChange, so the owner
 * can react.
 */
package t3.utils.gui.dialogs.settings.account;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.license.LicenseInfo;
import t3.common.license.LicenseStatus;
import t3.common.license.dialog.content.LicenseInfoDialog;
import t3.common.license.dialog.content.NoSeatContent;
import t3.common.license.dialog.content.RefreshLicenseContent;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

/**
 * One licence in the account page's list: its kind and edition, and its status, with a link to the
 * explanation of a status that has one.
 */
public class LicenseWidget extends Composite {

    private LicenseWidget(Composite parent, LicenseInfo license, Runnable onChange) {
        super(parent, SWT.BORDER);
        setLayout(GridLayoutFactory.create().setNumColumns(2).setSpacing(10, 5).build());
        setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

        Label title = new Label(this, SWT.NONE);
        // A licence that is none shows just its type name; otherwise the type and the edition are
        // joined by a dash.
        title.setText(license.isNone() ? license.getTypeName()
                : license.getTypeName() + " \u2013 " + license.getEdition().displayString());
        title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        title.setLayoutData(GridDataBuilder.createFill().setSpan(2, 1).build());

        String statusLine = "Status: " + license.getStatus().describe();
        new Label(this, SWT.NONE).setText(statusLine);
        LicenseStatus.State state = license.getStatus().getState();
        // Only these two states get a link; for any other state the status label is the row's only
        // cell.
        if (state == LicenseStatus.State.NO_SEAT || state == LicenseStatus.State.USAGE_TOKEN_EXPIRED) {
            Link why = new Link(this, SWT.NONE);
            why.setText("<a>Why?</a>");
            why.addListener(SWT.Selection, e -> {
                // The state is taken when the widget is built, so a later change of status does
                // not change which dialog opens.
                LicenseInfoDialog dialog = state == LicenseStatus.State.NO_SEAT
                        ? new NoSeatContent(getShell(), statusLine) : new RefreshLicenseContent(getShell(), statusLine);
                dialog.open();
                // Runs right after open returns, whatever the dialog's result.
                onChange.run();
            });
        }
    }

    public static LicenseWidget create(Composite parent, LicenseInfo license, Runnable onChange) {
        return new LicenseWidget(parent, license, onChange);
    }
}
