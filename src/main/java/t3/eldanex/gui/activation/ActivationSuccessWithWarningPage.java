/*
 * Builds a closing page that reports a successful activation together with a warning about the
 * machine limit. It shows a header with a warning icon, title and trial line, then a separator,
 * then a link whose message includes a mailto contact address. refresh sets the title from
 * BundleInfo.getLicense, sets or hides the trial line based on BundleInfo.getCurrentLicense,
 * replaces the limit message and lays the content out again. The page has no previous or next
 * page.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.license.LicenseInfo;
import app.utils.BundleInfo;
import app.utils.ExternalLinks;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetUtils;

public class ActivationSuccessWithWarningPage extends ActivationPage
{
	private Composite contentComposite;
	private Label titleLabel;
	private Label trialLabel;
	private Link limitLink;

	public ActivationSuccessWithWarningPage(String pageName)
	{
		super(pageName);
	}

	@Override
	void buildContent(Composite parent)
	{
		contentComposite = new Composite(parent, SWT.NONE);
		contentComposite.setLayout(GridLayoutFactory.create().setMargins(30, 30, 30, 0).setSpacing(0, 15).build());
		// Unlike the plain success page, this content also grabs vertical space.
		contentComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

		{
			Composite headerComposite = new Composite(contentComposite, SWT.NONE);
			headerComposite.setLayout(GridLayoutFactory.create().setNumColumns(2).build());
			headerComposite.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.BEGINNING).setGrab(true, false).build());

			Composite iconComposite = new Composite(headerComposite, SWT.NONE);
			iconComposite.setLayout(GridLayoutFactory.create().build());
			// The icon sits in its own composite, centred horizontally and pinned to the top, so
			// it stays level with the title as the text column grows.
			iconComposite.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.CENTER, SWT.TOP).build());
			Label icon = new Label(iconComposite, SWT.NONE);
			icon.setImage(IconLoader.load(IconName.RegistrationSuccessWithWarning));

			Composite textComposite = new Composite(headerComposite, SWT.NONE);
			textComposite.setLayout(GridLayoutFactory.create().build());
			textComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

			titleLabel = (Label)WidgetUtils.createLabel(textComposite, false);
			titleLabel.setText("Thank you for activating Studio 3T");
			titleLabel.setFont(getTitleFont());

			trialLabel = (Label)WidgetUtils.createLabel(textComposite, false);
			// refresh always replaces this text or hides the label, so this text is seen only
			// before the first refresh.
			trialLabel.setText(
					"Your 30-day full product trial is now active. Switch to Free at any time by disabling your trial in the profile area of the Preferences.");
		}

		// The separator is not kept in a field, so it stays visible in every state.
		WidgetUtils.separator(contentComposite);

		{
			Composite textComposite = new Composite(contentComposite, SWT.NONE);
			textComposite.setLayout(GridLayoutFactory.create().build());
			textComposite.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

			limitLink = (Link)WidgetUtils.createLabel(textComposite, true);
			// The link renders the anchor as a mailto link to the support address; refresh later
			// replaces the whole message.
			limitLink.setText("You have activated your last Studio 3T instance. " +
					"Please note that logging into a further VM or machine will mean you are limited " +
					"to using the Free edition only. " +
					"Please <a href=\"mailto:" + ExternalLinks.SUPPORT_EMAIL + "\">contact us</a> if you have any questions.");
			WidgetUtils.configureLink(limitLink);
		}
	}

	@Override
	public void refresh()
	{
		final LicenseInfo license = BundleInfo.getLicense();
		// The edition suffix appears only when the license from getLicense is not a trial.
		titleLabel.setText("Thank you for activating Studio 3T " + (license.isTrial() ? "" : license.getEdition().displayString()));

		final LicenseInfo newLicense = BundleInfo.getCurrentLicense();
		if (newLicense.isTrial())
		{
			// The day count in this text is fixed and is not read from the license.
			trialLabel.setText("Your 14-day trial is now active and you will get to experience all the features of Studio 3T for the duration of the trial.");
		}
		else
		{
			// exclude removes the label's GridLayout cell as well as hiding it; nothing here sets
			// it visible again on a later refresh.
			trialLabel.setVisible(false);
			((GridData) trialLabel.getLayoutData()).exclude = true;
		}
		// Overwrites the build-time message, so after refresh the page always reports the reached
		// limit.
		limitLink.setText("You have reached the limit of machines Studio 3T can be used on. " +
				"Please note that logging into a new VM or machine will not work. " +
				"Please <a href=\"mailto:" + ExternalLinks.SUPPORT_EMAIL + "\">contact us</a> if you have any questions.");
		// Only contentComposite is laid out again, which covers the header text and the hidden
		// trial line.
		contentComposite.layout(true, true);
	}

	@Nonnull
	@Override
	public PageId getStep() { return PageId.Finish; }

	@Override
	public IWizardPage getPreviousPage()
	{
		// Returning null gives the wizard no Back target from this page.
		return null;
	}

	@Override
	public IWizardPage getNextPage()
	{
		// Returning null gives the wizard no Next target from this page.
		return null;
	}
}
