/*
 * Wizard page where the user types the activation code shown in the browser and submits it on the
 * account session held by the activation wizard. Any edit hides the error label and re-evaluates
 * the wizard buttons. Next is enabled only while the box is non-empty and no submission is
 * pending. handleNext starts an asynchronous submission and leaves the page in place. Its callback
 * either reveals the error label, or marks the login page complete, refreshes the license, reloads
 * the main window and moves to the next page itself.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.AppWindow;
import app.utils.BundleInfo;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

public class ActivationCodePage extends ActivationPage {
	private Composite contentArea;
	Text codeInput;
	private CLabel errorLabel;
	/**
	 * Set while a code submission is pending so that Next cannot resubmit. canFlipToNextPage reads
	 * it, and it is cleared on the UI thread however the submission ends.
	 */
	private boolean submitting = false;

	public ActivationCodePage(String pageName) {
		super(pageName);
	}

	@Override
	void buildContent(Composite parent) {
		contentArea = new PageComposite(parent, SWT.NONE);
		contentArea.setLayout(
				GridLayoutFactory.newLayout()
						.setMargins(30, 30, 30, 0)
						.setSpacing(0, 15)
						.build());
		contentArea.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

		Label title = (Label) WidgetUtils.createLabelOrLink(contentArea, false);
		title.setText("I am asked to type an activation code");
		title.setFont(getTitleFont());

		Label descriptionLabel = (Label) WidgetUtils.createLabelOrLink(contentArea, false);
		descriptionLabel.setText("To complete your activation, please type the activation code displayed in your " +
				"browser window in the box below, then click Next to continue.");

		Composite activationCodeComposite = new Composite(contentArea, SWT.NONE);
		activationCodeComposite.setLayout(GridLayoutFactory.newLayout().setColumns(2).build());
		activationCodeComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

		codeInput = (Text) WidgetFactory.TEXT.create(activationCodeComposite);
		codeInput.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
		// Hides any earlier failure message and re-queries canFlipToNextPage through
		// updateButtons.
		codeInput.addModifyListener(e -> {
			errorLabel.setVisible(false);
			getActivationWizard().getContainer().updateButtons();
		});

		ToolBar toolBar = (ToolBar) WidgetFactory.TOOLBAR.create(activationCodeComposite);
		ToolItem pasteItem = new ToolItem(toolBar, SWT.PUSH);
		pasteItem.setImage(IconLoader.load(IconName.Paste));
		pasteItem.setToolTipText("Paste");
		pasteItem.addSelectionListener(new ExportPathSelectionListener(this));

		this.errorLabel = new CLabel(contentArea, SWT.NONE);
		errorLabel.setImage(IconLoader.load(IconName.Warning));
		errorLabel.setText("Sorry, something went wrong.\nPlease try to sign in again or contact support.");
		errorLabel.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
		errorLabel.setVisible(false);
	}

	@Override
	public void refresh() {
		// Re-lays out the whole content tree, children included, before the inherited refresh
		// runs.
		contentArea.layout(true, true);
		super.refresh();
	}

	@Override
	public boolean canFlipToNextPage() {
		return !codeInput.getText().isEmpty() && !submitting;
	}

	@Override
	@Nonnull
	public PageId getStep() {
		return PageId.LoginPage;
	}

	@Override
	public boolean handleNext() {
		submitting = true;
		errorLabel.setVisible(false);
		getActivationWizard().getContainer().updateButtons();
		// The code is trimmed first, so a pasted value with surrounding spaces or a trailing
		// newline is sent without them.
		getActivationWizard().getSession().submitActivationCode(codeInput.getText().trim())
				.whenComplete((editionContent, error) -> {
					// The callback may run off the UI thread, so flag and widget changes go
					// through runSync/runAsync. submitting is reset on both the success and the
					// failure path.
					WidgetUtils.runSync(() -> {
						submitting = false;
						getActivationWizard().getContainer().updateButtons();
					});
					if (error != null) {
						WidgetUtils.runAsync(() -> {
							errorLabel.setVisible(true);
						});
						Logger.warn(error);
					} else {
						WidgetUtils.runAsync(() -> {
							getActivationWizard().loginPage.loginComplete = true;
							getActivationWizard().loginPage.browserLaunched = true;
							BundleInfo.refreshLicense();
							AppWindow.getInstance().reload();
							// Navigates only if the user has not left this page while the
							// submission was running.
							if (isStillCurrent()) {
								IWizardPage next = getNextPage();
								if (next != null) {
									getContainer().showPage(next);
								}
							}
						});
					}
				});
		// Returning false leaves the page where it is; on success the callback above calls
		// showPage with getNextPage itself.
		return false;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return getActivationWizard().loginPage;
	}

	@Override
	public IWizardPage getNextPage() {
		return getActivationWizard().licenseInfoPage;
	}

}
