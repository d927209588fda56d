/*
 * Introduces the two-step activation. The second row of the page depends on model.isPurchasable: a
 * purchase link when true, a trial notice otherwise. refresh focuses the Next button, calls the
 * wizard's beginLogin and starts a background connectivity check, storing its future in
 * connectivityCheck, which LoginPage.refresh waits on. Back leads to eulaPage, Next to loginPage,
 * and the troubleshooting link jumps to productActivationWaitPage.
 */
package t3.eldanex.gui.activation;

import com.google.common.util.concurrent.ListenableFuture;

import javax.annotation.Nonnull;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import t3.common.license.connectivity.ConnectivityChecker;
import app.utils.ExternalLinks;
import app.utils.BackgroundTasks;
import t3.utils.gui.GuiLayouts;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.wizard.WizardDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetUtils;

public class ProductActivationPage extends ActivationPage
{
	/**
	 * Raw future, null until the first refresh and replaced on each later one.
	 */
	public ListenableFuture connectivityCheck;

	public ProductActivationPage(String pageName)
	{
		super(pageName);
	}

	@Override
	void buildContent(Composite container)
	{
		Composite outerComposite = new Composite(container, SWT.NONE);
		outerComposite.setLayout(GridLayoutFactory.create().setSpacing(-1, 15).setMargins(30, 30, 30, 30).build());
		outerComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

		Composite headerComposite = new Composite(outerComposite, SWT.NONE);
		headerComposite.setLayout(GridLayoutFactory.create().setHorizontalSpacing(13).setMargins(0, 0, 5, 0).build());
		headerComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

		Label label = (Label)WidgetUtils.createLabel(headerComposite, false);
		label.setText("Activate your copy of Studio 3T");
		label.setFont(getTitleFont());

		// Main content
		label = (Label)WidgetUtils.createLabel(headerComposite, false);
		label.setText("Studio 3T requires a simple two-step product activation. The process is as follows:");
		{
			Composite dialogArea = new Composite(outerComposite, SWT.NONE);
			dialogArea.setLayout(GridLayoutFactory.create().setNumColumns(2).setSpacing(11, 15).build());
			dialogArea.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

			Label icon = new Label(dialogArea, SWT.NONE);
			icon.setImage(IconLoader.load(IconName.RegistrationGetStartedMan));
			Label labelDescription2 = (Label)WidgetUtils.createLabel(dialogArea, false);
			labelDescription2.setText(
					"You will need your own 3T Account - Create one now for free, or log in with an existing account.");
			WidgetUtils.addSpacer(dialogArea, new Point(2, 1));

			// Decided once when the content is built, so a later change in the model does not
			// change this row.
			if (model.isPurchasable())
			{
				Label icon1 = new Label(dialogArea, SWT.NONE);
				icon1.setImage(IconLoader.load(IconName.RegistrationGetStartedLicense));
				Link labelDescription1 = new Link(dialogArea, SWT.NONE);
				// The newline puts the purchase link on its own line under the question.
				labelDescription1.setText("Need a commercial license?\n<a href=\""+ ExternalLinks.PURCHASE_URL + "\">Purchase one here.</a>");
				WidgetUtils.configureLink(labelDescription1);
			}
			else
			{
				Label icon1 = new Label(dialogArea, SWT.NONE);
				icon1.setImage(IconLoader.load(IconName.RegistrationGetStartedFireworks));
				Label labelDescription1 = (Label)WidgetUtils.createLabel(dialogArea, false);
				labelDescription1.setText("Enjoy a 30-day trial of Studio 3T Ultimate.");
				labelDescription1.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
			}
		}

		Composite linksContainer = new Composite(outerComposite, SWT.NONE);
		linksContainer.setLayout(GuiLayouts.columnLayout(1));
		linksContainer.setLayoutData(GridDataBuilder.createFill().setGrab(false, true).setAlignment(SWT.LEFT, SWT.BOTTOM).build());

		final String linkText = "Troubleshooting options";
		// Skips the normal flow and shows the wizard's productActivationWaitPage.
		addActionLink(linksContainer, null, linkText, () -> this.getContainer().showPage(getActivationWizard().productActivationWaitPage));
	}

	@Override
	public void refresh()
	{
		// The cast requires the wizard's container to be this project's WizardDialog.
		WizardDialog container = (WizardDialog) getActivationWizard().getContainer();
		Button nextButton = container.getButton(IDialogConstants.NEXT_ID);
		// Keyboard focus starts on Next each time the page is refreshed.
		nextButton.setFocus();

		getActivationWizard().beginLogin();

		// The check runs off the UI thread with 30000 as its argument and yields null on success.
		ListenableFuture<Void> currentCheck = BackgroundTasks.submit(() -> {
			new ConnectivityChecker().checkConnectivity(30000);
			return null;
		}, "License Manager connectivity check");
		// Published before completion handlers are attached; LoginPage attaches its own handlers
		// to this future.
		connectivityCheck = currentCheck;

		// Here the result is ignored and errors are only logged.
		BackgroundTasks.onComplete(currentCheck, result -> {}, error -> Logger.error(error));
	}

	@Nonnull
	@Override
	public PageId getStep() { return PageId.ProductActivation; }

	@Override
	public IWizardPage getPreviousPage()
	{
		return getActivationWizard().eulaPage;
	}

	@Override
	public IWizardPage getNextPage()
	{
		return getActivationWizard().loginPage;
	}
}
