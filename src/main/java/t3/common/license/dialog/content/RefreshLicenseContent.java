/*
 * License info dialog content explaining that the local license could not be refreshed from the
 * license portal for some time, with the likely causes and what to do about them. createControl
 * stacks paragraphs and spacers, one bold paragraph and a two-item bullet list inside a panel with
 * a width hint of 500 and a computed height.
 */
package t3.common.license.dialog.content;

import com.google.common.collect.Lists;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.ExternalLinks;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.gui.BulletItem;
import t3.utils.gui.BulletList;
import t3.utils.gui.BulletText;

public class RefreshLicenseContent extends LicenseInfoDialog {

    public RefreshLicenseContent(Shell parentShell, String statusLine) {
        super(parentShell, statusLine);
    }

    @Override
    protected Control createControl(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutFactory.swtNoMargins().build());
        composite.setLayoutData(GridDataBuilder.createFill().setHint(500, -1).build());

        addParagraph(composite, "QueryDesk needs to keep your local license key up to date by periodically contacting the license portal where your license information is centrally stored. In this way QueryDesk can seamlessly pick up changes such as upgrades or extensions to your license, but also ensure that your license hasn't been revoked or your seat assigned to someone else.");

        addSpacing(composite,10);
        // addParagraph returns the created control, so this one can switch to the registry's bold
        // default font to stress the line.
        addParagraph(composite, "You're seeing this message because it hasn't been possible to update the local license information for some time now.")
                .setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        addSpacing(composite, 10);
        addParagraph(composite, "The most likely causes of this issue are:");
        addSpacing(composite, 5);

        // BulletList.createList receives one BulletText per cause; Guava's Lists.newArrayList
        // turns the array into a mutable ArrayList.
        BulletList.createList(composite, Lists.newArrayList(new BulletItem[]{
                new BulletText("This machine cannot reach the Internet."),
                new BulletText("A firewall, proxy or other entity is blocking communication with the license manager.")}));

        addSpacing(composite, 10);
        // The support link is tagged with the license-manager source, the dialog medium and the
        // expired-usage-token campaign, and it is embedded in the paragraph text.
        addParagraph(composite, "Please make sure that you have a working connection to the Internet and then press \"Refresh license info\". If that doesn't solve your issue, you can " +
                ExternalLinks.supportLink.source("license-manager").medium("dialog").campaign("expired-usage-token").toHtmlLink("reach our support team") + ".");

        addSpacing(composite, 10);
        addParagraph(composite, "Note that an uninterrupted connection is not required for working with QueryDesk." +
                " However, occasional connectivity is necessary so that your license can be kept up to date.");
        return composite;
    }
}
