/*
 * Waits for a browser-based sign-in and then moves the wizard to a result page. The public flags
 * loginComplete and browserLaunched are set outside this file. When both are set, refresh shows
 * the page chosen by getNextPage. Otherwise it waits on ProductActivationPage's connectivity
 * check: on success it clears the flags and schedules a RefreshTask after 2500 ms; on failure it
 * shows activationDonePage. getNextPage chooses a page from the account license status and from
 * the license returned by BundleInfo.getCurrentLicense.
 */
package t3.eldanex.gui.activation;

import com.google.common.util.concurrent.ListenableFuture;

import java.time.Clock;
import java.util.Timer;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountManager;
import t3.common.license.LicenseInfo;
import t3.common.license.NoLicense;
import t3.common.license.account.AccountBasedLicense;
import t3.common.license.account.Content;
import t3.common.license.free.FreeLicense;
import t3.eldanex.gui.wizard.ActivationWizard;
import app.utils.BundleInfo;
import app.utils.BackgroundTasks;
import t3.utils.gui.GuiLayouts;
import t3.utils.gui.AnimatedLabel;
import t3.utils.gui.Animation;
import t3.utils.gui.AnimationFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetUtils;

public class LoginPage extends ActivationPage
{
	/**
	 * Also gates canFlipToNextPage.
	 */
	public boolean loginComplete = false;
	public boolean browserLaunched = false;
	/**
	 * When set, the next refresh call does nothing except clear it.
	 */
	private boolean refreshSkipped = false;

	AnimatedLabel spinner;

	final AccountManager accountManager = AccountManager.INSTANCE;
	Link activationCodeLink;


	public LoginPage(String pageName)
	{
		super(pageName);
	}

	@Override
	void buildContent(Composite parent)
	{
		Composite outerComposite = new Composite(parent, SWT.NONE);
		outerComposite.setLayout(GridLayoutFactory.create().setSpacing(-1, 15).setMargins(30, 30, 30, 30).build());
		outerComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

		Label label = (Label)WidgetUtils.createLabel(outerComposite, false);
		label.setText("Sign up or log in to your 3T Account");
		label.setFont(getTitleFont());

		label = (Label)WidgetUtils.createLabel(outerComposite, false);
		label.setText("Your default browser will launch to continue the product activation.\nPlease follow the steps on screen.");

		WidgetUtils.separator(outerComposite);

		{
			Composite dialogArea = new Composite(outerComposite, SWT.NONE);
			dialogArea.setLayout(GuiLayouts.columnLayout(2));
			dialogArea.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

			// Started at build time; the waiting branch of refresh stops it.
			spinner = AnimationFactory.create(dialogArea, SWT.NONE, Animation.Spinner16x16);

			spinner.start();

			label = (Label)WidgetUtils.createLabel(dialogArea, false);
			label.setText("After successful login or registration, this window will automatically refresh.");
		}

		Composite linksContainer = new Composite(outerComposite, SWT.NONE);
		linksContainer.setLayout(GuiLayouts.columnLayout(1));
		linksContainer.setLayoutData(GridDataBuilder.createFill().setGrab(false, true).setAlignment(SWT.LEFT, SWT.BOTTOM).build());

		// Jumps straight to the wizard's loginCodePage. The link is created hidden.
		activationCodeLink = addActionLink(linksContainer, null, "Need to type an activation code?",
				() -> this.getContainer().showPage(getActivationWizard().loginCodePage));
		activationCodeLink.setVisible(false);
	}

	@Override
	public void refresh()
	{
		// Both flags are required. The null check guards against an unset wizard page field.
		if (loginComplete && browserLaunched)
		{
			refreshSkipped = false;

			IWizardPage nextPage = getNextPage();
			if (nextPage != null)
				getContainer().showPage(nextPage);
		}
		else if (refreshSkipped)
		{
			// We skipped refresh
			refreshSkipped = false;
		}
		else
		{
			// Waiting branch: neither a completed login nor a pending skip.
			spinner.stop();

			// This is the future stored by ProductActivationPage.refresh, so that page must have
			// been refreshed first.
			ListenableFuture<Void> currentCheck = getActivationWizard().productActivationPage.connectivityCheck;
			BackgroundTasks.onComplete(currentCheck,
			                       result -> scheduleRefresh(),
			                       error -> {
				                       Logger.error(error);
				                       WidgetUtils.runAsync(() -> {
					                       if (isStillCurrent())
						                       getContainer().showPage(getActivationWizard().activationDonePage);
				                       });
			                       });
		}
	}

	/**
	 * Clears both flags so the next refresh waits again unless they are set anew. It creates a
	 * daemon Timer, so the pending task does not keep the JVM alive, and each call starts its own
	 * timer thread.
	 */
	private void scheduleRefresh()
	{
		loginComplete = false;
		browserLaunched = false;

		final Timer timer = new Timer(true);
		timer.schedule(new RefreshTask(this), 2500L);
	}

	public void resetLoginState()
	{
		loginComplete = false;
		browserLaunched = false;
	}

	/**
	 * True when the current license is not a trial and the new one is NoLicense or FreeLicense; a
	 * trial moving to Free therefore returns false.
	 */
	private static boolean isSwitchToFree(LicenseInfo currentLicense, LicenseInfo newLicense)
	{
		return !currentLicense.isTrial() && (newLicense instanceof NoLicense || newLicense instanceof FreeLicense);
	}

	/**
	 * Expired means strictly negative days: -1 counts, 0 does not. The check is skipped, returning
	 * false, when the current license is a trial.
	 */
	private static boolean isExpired(LicenseInfo currentLicense, AccountBasedLicense newLicense)
	{
		int daysRemaining = newLicense.daysRemaining(Clock.systemDefaultZone());
		return !currentLicense.isTrial() && daysRemaining < 0;
	}

	@Override
	public boolean canFlipToNextPage()
	{
		return loginComplete;
	}

	@Nonnull
	@Override
	public PageId getStep() { return PageId.LoginPage; }

	@Override
	public IWizardPage getPreviousPage()
	{
		return getActivationWizard().productActivationPage;
	}

	/**
	 * The first matching check wins. Without a launched browser the result is activationDonePage.
	 * Account licenses are checked for expiry by days (noLicensePage), then reached limit
	 * (featureSummaryPage), then renewable expired status (licenseWarningPage). For example, -3
	 * days remaining with the limit also reached gives noLicensePage. Any other case ends at
	 * licenseInfoPage.
	 */
	@Override
	public IWizardPage getNextPage()
	{
		final ActivationWizard wizard = getActivationWizard();
		if (browserLaunched)
		{
			final LicenseInfo license = Content.getInstance().getLicense();
			final LicenseInfo currentLicense = BundleInfo.getCurrentLicense();
			if (license instanceof AccountBasedLicense)
			{
				final AccountBasedLicense accountLicense = (AccountBasedLicense) license;
				if (isExpired(currentLicense, accountLicense))
				{
					return wizard.noLicensePage;
				}
				if (accountLicense.getStatus().isLimitReached())
				{
					return wizard.featureSummaryPage;
				}
				if (accountLicense.getStatus().isExpired() && accountLicense.isRenewable())
				{
					return wizard.licenseWarningPage;
				}
			}
			else if (isSwitchToFree(currentLicense, license))
			{
				return wizard.noLicensePage;
			}
			return wizard.licenseInfoPage;
		}
		else
		{
			return wizard.activationDonePage;
		}
	}
}
