/*
 * Builds the closing page of the activation wizard, with a header (icon, title and trial line), a
 * separator and a details link. buildContent creates the widgets once. refresh rewrites their text
 * from two licenses read through BundleInfo: getLicense supplies the edition, and
 * getCurrentLicense decides whether trial text applies. For a paid license, or for a combination
 * it cannot describe, refresh hides the trial line and the separator. Both navigation methods
 * return null, so the page offers no Back or Next target.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.common.license.LicenseInfo;
import t3.common.license.trial.TrialLicense;
import app.utils.BundleInfo;
import app.utils.ExternalLinks;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetUtils;

public class ActivationSuccessPage extends ActivationPage
{
	/**
	 * Kept so refresh can lay out its parent after texts change or widgets are excluded.
	 */
	private Composite contentComposite;
	private Label titleLabel;
	private Label trialLabel;
	private Label extraLabel;
	private Link detailsLink;

	public ActivationSuccessPage(String pageName)
	{
		super(pageName);
	}

	@Override
	void buildContent(Composite parent)
	{
		contentComposite = new Composite(parent, SWT.NONE);
		// The 15-pixel vertical spacing separates the header, the separator and the details link.
		contentComposite.setLayout(GridLayoutFactory.create().setMargins(30, 30, 30, 0).setSpacing(0, 15).build());
		contentComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true,
		                                                                    false).build());

		{
			Composite headerComposite = new Composite(contentComposite, SWT.NONE);
			headerComposite.setLayout(GridLayoutFactory.create().setNumColumns(2).build());
			headerComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

			Label icon = new Label(headerComposite, SWT.NONE);
			icon.setImage(IconLoader.load(IconName.RegistrationSuccess));

			Composite textComposite = new Composite(headerComposite, SWT.NONE);
			textComposite.setLayout(GridLayoutFactory.create().build());
			textComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

			titleLabel = (Label)WidgetUtils.createLabel(textComposite, false);
			titleLabel.setText("Thank you for activating Studio 3T");
			titleLabel.setFont(getTitleFont());

			trialLabel = new Label(textComposite, SWT.NONE);
			// This text shows only until refresh runs; while the label is visible, refresh either
			// rewrites it with the real day count or hides it.
			trialLabel.setText("Your XX day full product trial is now active.");
		}

		// The separator is kept in a field so hideTrialDetails can hide it together with the trial
		// line.
		extraLabel = WidgetUtils.separator(contentComposite);
		detailsLink = (Link)WidgetUtils.createLabel(contentComposite, true);
		WidgetUtils.configureLink(detailsLink);
	}

	/**
	 * Setting exclude as well as setVisible(false) makes GridLayout drop the widget's cell;
	 * without it the hidden widgets would still take space. The casts require both widgets to
	 * carry GridData layout data.
	 */
	private void hideTrialDetails()
	{
		trialLabel.setVisible(false);
		((GridData) trialLabel.getLayoutData()).exclude = true;
		extraLabel.setVisible(false);
		((GridData) extraLabel.getLayoutData()).exclude = true;
	}

	@Override
	public void refresh()
	{
		final LicenseInfo license = BundleInfo.getLicense();
		final LicenseInfo newLicense = BundleInfo.getCurrentLicense();
		// The edition suffix is added only when the current license is not a trial, so a trial
		// title ends with a trailing space.
		titleLabel.setText("Thank you for activating Studio 3T " + (newLicense.isTrial() ? "" : license.getEdition().displayString()));

		// Once both widgets are hidden this block is skipped, and nothing here makes them visible
		// again on later refreshes.
		if (!WidgetUtils.areAllHidden(new Widget[]{trialLabel, extraLabel}))
		{
			if (license.isPaid())
			{
				hideTrialDetails();
			}
			else if (newLicense.isTrial())
			{
				// The cast requires every current license that reports isTrial to be a
				// TrialLicense; any other type throws ClassCastException.
				final TrialLicense trialLicense = (TrialLicense) newLicense;
				int trialDays = trialLicense.getTrialDays();
				// For example, getTrialDays returning 14 gives "Your 14 day full product trial is
				// now active."
				trialLabel.setText("Your " + trialDays + " day full product trial is now active.");
			}
			else
			{
				// A license that is neither paid nor a current trial has no trial text to show, so
				// the error is logged and the trial details are hidden.
				Logger.error("Couldn't update success login page correctly.");
				hideTrialDetails();
			}
		}

		// For a trial, the link either points to the purchase URL or names the edition the copy
		// falls back to, depending on isPurchaseRequired; otherwise it names the licensed edition.
		if (newLicense.isTrial())
		{
			final String displayString = license.getEdition().displayString();
			final String linkText = "Once the trials ends " +
					(license.isPurchaseRequired() ? "you will need to <a href=\""+ ExternalLinks.PURCHASE_URL + "\">purchase a license</a>."
							: " your copy will revert to the " + displayString + " edition.");
			detailsLink.setText(linkText);
		}
		else
		{
			detailsLink.setText("You can now use all the features of the " + license.getEdition().displayString() + " edition.");
		}
		// Changed label lengths and excluded widgets need the parent and all its descendants laid
		// out again.
		contentComposite.getParent().layout(true, true);
	}

	@Nonnull
	@Override
	public PageId getStep() { return PageId.Finish; }

	@Override
	public IWizardPage getPreviousPage()
	{
		// Returning null leaves the wizard with no page to go back to.
		return null;
	}

	@Override
	public IWizardPage getNextPage()
	{
		// Returning null leaves the wizard with no page to go on to.
		return null;
	}
}
