/*
 * License info dialog content that tells the user they are listed on a license but hold no seat.
 * It points them to the License Manager portal and notes they keep access to the Free features
 * meanwhile. createControl stacks four paragraphs separated by 10-unit spacers.
 */
package t3.common.license.dialog.content;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.ExternalLinks;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

public class NoSeatContent extends LicenseInfoDialog {

    private String seatOwner;

    public NoSeatContent(Shell parentShell, String statusLine) {
        super(parentShell, statusLine);
    }

    public void setSeatOwner(String seatOwner) {
        this.seatOwner = seatOwner;
    }

    @Override
    protected Control createControl(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutFactory.swtNoMargins().build());
        // A width hint of 500 with -1 (SWT.DEFAULT) for the height lets the paragraphs take
        // whatever height that width needs.
        composite.setLayoutData(GridDataBuilder.createFill().setHint(500, -1).build());

        addParagraph(composite, "You are listed as a user of this license, but have no seat assigned.");

        addSpacing(composite, 10);
        addParagraph(composite, "This is probably because you're the owner of this license and are not assigned to the 'User' role. You need the 'User' role in order to use QueryDesk with this license.");

        addSpacing(composite, 10);
        // The portal link is built into the paragraph string itself through toHtmlLink.
        addParagraph(composite, "You can manage your license through our " + ExternalLinks.licenseManagerPortal.toHtmlLink("License Manager") + ".");

        addSpacing(composite, 10);
        addParagraph(composite, "Until then, you will have access to all QueryDesk Free features.");

        return composite;
    }
}
