/*
 * Builds the troubleshooting page of the activation wizard: a title, a short description and four
 * action links for proxy settings, legacy-license import, the troubleshooting help page and
 * contacting support. The links reuse ActivationPage.addActionLink, so each one runs its lambda on
 * click. The page sits under the ProductActivation step, Back leads to the product activation
 * page, and there is no next page.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.ExternalLinks;
import app.utils.HelpLinks;
import t3.utils.gui.dialogs.support.ProxySettings;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;

public class TroubleshootingPage extends ActivationPage {

    public TroubleshootingPage(String pageName) {
        super(pageName);
    }

    /**
     * Shares the ProductActivation row in the sidebar rather than adding a step of its own.
     */
    @Override @Nonnull
    public PageId getStep() {
        return PageId.ProductActivation;
    }

    @Override
    void buildContent(Composite parent) {
        Composite contentComposite = new Composite(parent, SWT.NONE);
        contentComposite.setLayout(GridLayoutBuilder.create().setSpacing(0, 10).setMargins(30, 30, 30, 0).build());
        contentComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

        Label title = (Label) WidgetFactory.create(contentComposite, false);
        title.setText("Troubleshooting options");
        title.setFont(getTitleFont());

        Label description = (Label) WidgetFactory.create(contentComposite, false);
        description.setText("If you are using a legacy license or require a proxy server to connect," +
                " please choose the appropriate option below.");

        Composite actionComposite = new Composite(contentComposite, SWT.NONE);
        actionComposite.setLayout(GridLayoutBuilder.create().setSpacing(0, 5).build());
        actionComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

        addActionLink(actionComposite, IconName.CogWheel, "Configure my network proxy settings",
                () -> ProxySettings.open(getShell()));
        // Same import flow as on the failure page: the license information page is shown only when
        // importLicense returns true.
        addActionLink(actionComposite, IconName.CogWheel, "Activate Studio 3T using a legacy license",
                () -> {
                    if (getActivationWizard().importLicense()) {
                        getContainer().showPage(getActivationWizard().licenseInfoPage);
                    }
                });
        addActionLink(actionComposite, IconName.Help, "Troubleshoot the most common activation issues",
                () -> Program.launch(HelpLinks.TROUBLESHOOTING.toUrl()));
        // Builds the support URL with source, medium and campaign values identifying this link,
        // then opens it with the platform's default program for URLs.
        addActionLink(actionComposite, IconName.Help, "Contact support", () -> {
            String url = ExternalLinks.supportLink.source("email-verification-dialog")
                    .medium("link").campaign("contact-support").getUrl();
            Program.launch(url);
        });
    }

    /**
     * Back goes to the product activation page regardless of navigation history.
     */
    @Override
    public IWizardPage getPreviousPage() {
        return this.getActivationWizard().productActivationPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
