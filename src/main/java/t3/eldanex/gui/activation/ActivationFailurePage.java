/*
 * Builds the wizard page shown when product activation fails: a warning header with a status
 * sentence, three recovery links and a support-report section. buildContent builds the layout once
 * and stores the status label. refresh later rewrites that label with a reason, checking the
 * product activation page's connectivity future first and then the license state from BundleInfo.
 * The sidebar highlights the Finish step, Back returns to the product activation page, and there
 * is no next page.
 */
package t3.eldanex.gui.activation;

import com.google.common.util.concurrent.ListenableFuture;

import java.net.MalformedURLException;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.license.LicenseStatus;
import app.utils.BundleInfo;
import app.utils.HelpLinks;
import t3.utils.gui.dialogs.support.ProxySettings;
import t3.utils.gui.dialogs.support.ReportGenerator;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;

public class ActivationFailurePage extends ActivationPage {

    /**
     * Created in buildContent and rewritten by refresh, so refresh must not run before the content
     * is built.
     */
    private Label statusLabel;

    public ActivationFailurePage(String pageName) {
        super(pageName);
    }

    @Override
    void buildContent(Composite parent) {

        Composite contentComposite = new Composite(parent, SWT.NONE);
        contentComposite.setLayout(GridLayoutBuilder.create().setMargins(30, 30, 30, 0).setSpacing(0, 15).build());
        contentComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

        Composite topSection = new Composite(contentComposite, SWT.NONE);
        topSection.setLayout(GridLayoutBuilder.create().setNumColumns(2).build());
        topSection.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

        Label icon = new Label(topSection, SWT.NONE);
        icon.setImage(IconLoader.load(IconName.RegistrationWarning));

        Composite descriptionComposite = new Composite(topSection, SWT.NONE);
        descriptionComposite.setLayout(GridLayoutBuilder.create().setVerticalSpacing(5).build());
        descriptionComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

        Label title = (Label) WidgetFactory.create(descriptionComposite, false);
        title.setText("There was a problem activating Studio 3T");
        title.setFont(getTitleFont());

        // This initial text matches what refresh produces with an empty status, so the sentence
        // reads the same until a reason is found.
        statusLabel = (Label) WidgetFactory.create(descriptionComposite, false);
        statusLabel.setText("We encountered a problem during the product activation. To try again, "
                + "click Back to restart the process.");

        WidgetFactory.addSpacer(contentComposite);

        Label generalSolutions = (Label) WidgetFactory.create(contentComposite, false);
        generalSolutions.setText("Should the issue persist, please contact your network administrator or " +
                "try one of the following options:");

        Composite actionComposite = new Composite(contentComposite, SWT.NONE);
        actionComposite.setLayout(GridLayoutBuilder.create().setVerticalSpacing(5).build());
        addActionLink(actionComposite, IconName.CogWheel, "Change network proxy settings",
                () -> ProxySettings.open(getShell()));
        // importLicense reports success as a boolean; only on success does the wizard jump
        // straight to the license information page, otherwise this page stays shown.
        addActionLink(actionComposite, IconName.CogWheel, "Activate a legacy license", () -> {
            if (getActivationWizard().importLicense()) {
                getContainer().showPage(getActivationWizard().licenseInfoPage);
            }
        });
        addActionLink(actionComposite, IconName.Help, "Troubleshoot activation issues",
                () -> Program.launch(HelpLinks.TROUBLESHOOTING.toUrl()));

        WidgetFactory.addSpacer(contentComposite);

        Composite reportComposite = new Composite(contentComposite, SWT.NONE);
        reportComposite.setLayout(GridLayoutBuilder.create().setVerticalSpacing(15).build());
        reportComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

        Link contactSupportLink = (Link) WidgetFactory.create(reportComposite, true);
        contactSupportLink.setText("Alternatively, generate the report with the link below and attach it to " +
                "the <a>technical support request</a> for help.");
        contactSupportLink.addSelectionListener(new SupportLinkAdapter(this));

        // Runnable cannot throw checked exceptions, so the report generator's URL, execution and
        // interruption failures are rethrown unchecked from the link's selection handler.
        addActionLink(reportComposite, IconName.GenerateDocumentation, "Generate report", () -> {
            try {
                ReportGenerator.generate(getShell(), null);
            } catch (MalformedURLException | ExecutionException | InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public void refresh() {
        // null means no reason has been found yet. Each reason string starts with ": " so it
        // splices into the sentence after "activation", and "" leaves the plain sentence.
        String status = null;
        try {
            final ListenableFuture<?> authFuture = getActivationWizard()
                    .productActivationPage.connectivityCheck;
            // A check that is still running throws nothing, so control falls through to the
            // license state. A finished check that failed or was cancelled throws from get, and
            // any exception here selects the connection message.
            if (authFuture.isDone()) {
                authFuture.get();
            }
        } catch (Exception e) {
            status = ": Unable to connect to the authentication server";
        }

        // The license state is consulted only when no connection problem was found. Example:
        // MACHINE_LIMIT_REACHED gives "We encountered a problem during the product activation:
        // Machine limit reached. To try again, ...".
        if (status == null) {
            LicenseStatus licenseStatus = BundleInfo.getInstance().getStatus();
            switch (licenseStatus.getState()) {
                case LICENSE_EXPIRED:
                    status = ": License not yet installed or expired";
                    break;
                case USAGE_TOKEN_EXPIRED:
                    status = ": Usage token expired";
                    break;
                case MACHINE_LIMIT_REACHED:
                    status = ": Machine limit reached";
                    break;
                case NO_SEAT:
                    status = ": No more seats available";
                    break;
                case DISABLED_BY_USER:
                    status = ": License disabled by user";
                    break;
                case USAGE_DENIED_UNKNOWN_REASON:
                    status = ": Unknown reason";
                    break;
                case DEPRECATED_LICENSE_TYPE:
                    status = ": Deprecated license type";
                    break;
                // States not listed above add no reason text.
                default:
                    status = "";
            }
        }

        this.statusLabel.setText("We encountered a problem during the product activation" + status +". To try again, "
                + "click Back to restart the process.");

        // Re-lays out the label's third ancestor with changed and all set to true, so the new,
        // possibly longer text is measured again and wraps. With the label sitting in
        // descriptionComposite, that ancestor is the page's content composite.
        statusLabel.getParent().getParent().getParent().layout(true, true);
    }

    /**
     * The sidebar built by ActivationPage marks the Finish step as current for this page.
     */
    @Override
    @Nonnull
    public PageId getStep() {
        return PageId.Finish;
    }

    /**
     * Back returns to the product activation page, whatever page came before.
     */
    @Override
    public IWizardPage getPreviousPage() {
        return this.getActivationWizard().productActivationPage;
    }

    /**
     * Returning null gives the wizard no page to advance to from here.
     */
    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
