/*
 * Post-install wizard that presents the EULA and activates the product. A WizardState snapshot,
 * taken once at construction, decides which pages addPages registers. canFinish uses the same
 * snapshot to decide which page may finish. Pages reach each other through the public page fields
 * and share the AccountSession created by beginLogin. Finishing records EULA acceptance in the
 * profile settings, and the exit button ends the process after confirmation.
 */
package t3.eldanex.gui.wizard;

import java.nio.file.Path;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountSession;
import t3.common.license.LicenseManager;
import t3.common.license.dialog.ImportLicenseDialog;
import t3.eldanex.gui.activation.ActivationCodePage;
import t3.eldanex.gui.activation.ActivationFailurePage;
import t3.eldanex.gui.activation.ActivationSuccessPage;
import t3.eldanex.gui.activation.ActivationSuccessWithWarningPage;
import t3.eldanex.gui.activation.EulaPage;
import t3.eldanex.gui.activation.LicenseWarningPage;
import t3.eldanex.gui.activation.LinkBarFactory;
import t3.eldanex.gui.activation.LoginPage;
import t3.eldanex.gui.activation.PageId;
import t3.eldanex.gui.activation.ProductActivationPage;
import t3.eldanex.gui.activation.TroubleshootingPage;
import app.utils.BundleInfo;
import app.utils.TempFiles;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.eula.EulaRegistry;
import t3.utils.gui.transfer.BaseWizard;
import t3.utils.settings.ProfileSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

public class ActivationWizard extends BaseWizard {
	/**
	 * Read once, so license or EULA changes made while the wizard runs do not alter the page set
	 * or the canFinish rules.
	 */
	private final WizardState state = new WizardState();
	private final LicenseManager licenseSettings = new LicenseManager();
	public EulaPage eulaPage;
	public ProductActivationPage productActivationPage;
	public TroubleshootingPage productActivationWaitPage;
	public ActivationCodePage loginCodePage;
	public LoginPage loginPage;
	public LicenseWarningPage licenseWarningPage;
	public ActivationSuccessPage licenseInfoPage;
	public ActivationFailurePage activationDonePage;
	public ActivationSuccessWithWarningPage featureSummaryPage;
	public LinkBarFactory noLicensePage;
	private AccountSession session;
	private Button exitButton;

	@Override
	public String getWindowTitle() {
		return "Lodestar DB: Let's get started!";
	}

	@Override
	public void addPages() {
		getShell().addListener(SWT.Traverse, e -> {
			// keep Escape from closing the wizard
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				e.doit = false;
			}
		});

		// Kept local and copied to the field only when the activation pages are added. With a
		// license but no accepted EULA, the method returns early and the eulaPage field stays
		// null.
		EulaPage eulaPage = null;
		if (!state.eulaAccepted) {
			eulaPage = new EulaPage(PageId.Eula.getText());
			addWizardPage(eulaPage);
		}

		// EULA not accepted and no license gives the EULA plus all activation pages. EULA accepted
		// and no license gives the activation pages only. A license but no accepted EULA gives the
		// EULA page only. Both set logs an error, and all activation pages are still added.
		if (state.eulaAccepted && state.hasLicense) {
			Logger.error("Post install wizard opened by mistake.");
		} else if (state.hasLicense) {
			return;
		}

		this.eulaPage = eulaPage;
		productActivationPage = new ProductActivationPage(PageId.ProductActivation.getText());
		addWizardPage(productActivationPage);
		// Several pages share one display title: both product activation pages, both login pages
		// and all five finish pages.
		productActivationWaitPage = new TroubleshootingPage(PageId.ProductActivation.getText());
		addWizardPage(productActivationWaitPage);
		loginPage = new LoginPage(PageId.LoginPage.getText());
		addWizardPage(loginPage);
		loginCodePage = new ActivationCodePage(PageId.LoginPage.getText());
		addWizardPage(loginCodePage);

		createFinishPages();
	}

	private void createFinishPages() {
		noLicensePage = new LinkBarFactory(PageId.Finish.getText());
		addWizardPage(noLicensePage);
		activationDonePage = new ActivationFailurePage(PageId.Finish.getText());
		addWizardPage(activationDonePage);
		licenseWarningPage = new LicenseWarningPage(PageId.Finish.getText());
		addWizardPage(licenseWarningPage);
		licenseInfoPage = new ActivationSuccessPage(PageId.Finish.getText());
		addWizardPage(licenseInfoPage);
		featureSummaryPage = new ActivationSuccessWithWarningPage(PageId.Finish.getText());
		addWizardPage(featureSummaryPage);
	}

	/**
	 * @return whether "Finish" button can be enabled.
	 */
	@Override
	public boolean canFinish() {
		// Before a container exists, finishing is allowed.
		if (getContainer() != null) {
			IWizardPage current = getContainer().getCurrentPage();
			// In EULA-only mode the EULA page decides. Otherwise only licenseInfoPage,
			// licenseWarningPage or featureSummaryPage can finish, or activationDonePage once
			// BundleInfo.isReadyToFinish() holds.
			if (state.hasLicense && !state.eulaAccepted) {
				return current instanceof EulaPage && ((EulaPage) current).canFinish();
			} else {
				return Objects.equals(licenseInfoPage, current) ||
						Objects.equals(licenseWarningPage, current) ||
						Objects.equals(featureSummaryPage, current) ||
						(Objects.equals(activationDonePage, current) && BundleInfo.isReadyToFinish());
			}
		}

		return true;
	}

	@Override
	public boolean performFinish() {
		// Finish always succeeds; an unrecognized EULA is only logged, and no acceptance is saved.
		recordEulaAcceptance();
		return true;
	}

	private void recordEulaAcceptance() {
		var eula = EulaRegistry.getInstance().getCurrentEula();
		if (eula.isValid()) {
			ProfileSettings.getInstance().recordAcceptance(eula);
			ProfileSettings.getInstance().save();
		} else {
			Logger.error("Unrecognized EULA version: [" + eula + "]");
		}
	}

	/** Whether the wizard has to run before the main window: no licence, or the EULA not accepted. */
	public boolean isNeeded() {
		return !state.eulaAccepted || !state.hasLicense;
	}

	public LicenseManager getLicenseSettings() {
		return licenseSettings;
	}

	public void beginLogin() {
		// A fresh session makes earlier login attempts stale: RefreshTask ignores any completion
		// whose session no longer equals getSession().
		session = new AccountSession();
		loginPage.resetLoginState();
	}

	public AccountSession getSession() {
		return session;
	}

	public boolean importLicense() {
		// A managed license cannot be replaced: an info box is shown and false is returned.
		// Otherwise the result is true only when the import dialog closes with OK, after the
		// license is refreshed.
		if (licenseSettings.isManagedLicense()) {
			MessageBoxes.showInfo(getShell(), "Cannot Import a New License",
					"Cannot import a new license! This setting is managed by your organization administrator. Please contact your administrator if your license has expired.");
		} else {
			ImportLicenseDialog dlg = new ImportLicenseDialog(getShell());
			if (dlg.open() == Dialog.OK) {
				BundleInfo.refreshLicense();
				return true;
			}
		}

		return false;
	}

	public void deleteTempFile() {
		Path tempFile = TempFiles.getTempFile();
		// Nothing is deleted when the profile settings forbid cleanup or no temp file exists, and
		// deleteQuietly does not throw if the deletion fails.
		if (!ProfileSettings.getInstance().isCleanupAllowed()) {
			return;
		}
		if (tempFile == null) {
			return;
		}
		FileUtils.deleteQuietly(tempFile.toFile());
	}

	@Override
	public void createCustomArea(Composite parent) {
		parent.setLayout(GridLayoutFactory.newLayout().build());
		exitButton = new Button(parent, SWT.PUSH);
		exitButton.setText("Exit Lodestar DB");
		exitButton.setLayoutData(GridDataBuilder.createFill().build());
		// Pressing the exit button quits the application only after confirmExit returns true.
		exitButton.addSelectionListener(new ExitListener(this));
	}

	public boolean confirmExit() {
		return MessageBoxes.showConfirm(
				getShell(),
				"Leave product activation",
				"Closing this window will abort the product activation process and close the application. Do you want to leave anyway?",
				IDialogConstants.OK_LABEL
		);
	}

}
