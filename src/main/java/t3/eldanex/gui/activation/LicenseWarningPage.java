/*
 * Final wizard page shown when activation succeeded but the license is reported as used on too
 * many computers. A two-column block places a warning icon beside a title and a link for mailing
 * support. Below it, a link text points to buying a license or to the community edition. The
 * opening sentence of that text depends on whether the installed license is a free trial. Both
 * previous and next pages are null, so the page offers no navigation targets.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.BundleInfo;
import app.utils.ExternalLinks;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetUtils;

public class LicenseWarningPage extends ActivationPage {

	public LicenseWarningPage(String pageName) {
		super(pageName);
	}

	@Override
	void buildContent(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(
				GridLayoutFactory.newLayout()
						.setMargins(30, 30, 30, 0)
						.setSpacing(0, 15)
						.build());
		container.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

		// license information
		Composite licenseDetailsGroup = new Composite(container, SWT.NONE);
		licenseDetailsGroup.setLayout(GridLayoutFactory.newLayout().setColumns(2).build());
		licenseDetailsGroup.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

		Composite iconGroup = new Composite(licenseDetailsGroup, SWT.NONE);
		iconGroup.setLayout(GridLayoutFactory.newLayout().build());
		// Centred horizontally and top-aligned, so the icon stays level with the title beside a
		// taller text column.
		iconGroup.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.CENTER, SWT.TOP).build());
		Label icon = new Label(iconGroup, SWT.NONE);
		icon.setImage(IconLoader.load(IconName.RegistrationWarningWithOk));

		Composite labelGroup = new Composite(licenseDetailsGroup, SWT.NONE);
		labelGroup.setLayout(GridLayoutFactory.newLayout().build());
		labelGroup.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

		Label title = (Label) WidgetUtils.createLabelOrLink(labelGroup, false);
		title.setText("Activation completed with warning");
		title.setFont(getTitleFont());

		Link licenseWarning = (Link) WidgetUtils.createLabelOrLink(labelGroup, true);
		licenseWarning.setText("Your license is being used on too many computers." +
				" Please <a href=\"mailto:" + ExternalLinks.SUPPORT_EMAIL +
				"\">contact our customer support</a> to resolve this issue. ");
		WidgetUtils.openLinks(licenseWarning);

		WidgetUtils.updateLayout(container);

		Composite trialLabelGroup = new Composite(container, SWT.NONE);
		trialLabelGroup.setLayout(GridLayoutFactory.newLayout().build());
		trialLabelGroup.setLayoutData(GridDataBuilder.createFill().setGrab(true, true).build());

		String text = buildTrialText();
		Link trialInfo = (Link) WidgetUtils.createLabelOrLink(trialLabelGroup, true);
		trialInfo.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
		trialInfo.setText(text);
		WidgetUtils.openLinks(trialInfo);
	}

	/**
	 * Concatenates an optional trial sentence with the fixed purchase text. For a free trial the
	 * result starts with the end-of-trial warning, then the License Manager and community edition
	 * sentences. Otherwise it starts directly with the License Manager sentence. Both links are
	 * written as anchor markup for the SWT Link widget.
	 */
	private static String buildTrialText() {
		String text = "";
		if (BundleInfo.getTrialInfo().isFreeTrial()) {
			text += "When your free trial ends, you won't be able to use the application unless you purchase a Lodestar DB license. ";
		}
		return text +
				"To continue enjoying all the features you've experienced, please visit the <a href=\"" +
				ExternalLinks.LICENSE_MANAGER_URL +
				"\">License Manager</a> to buy your license. If you're looking for a free tool, you can download <a href=\"" +
				ExternalLinks.COMMUNITY_EDITION_URL +
				"\">Lodestar DB Community Edition</a>.";
	}

	@Override
	@Nonnull
	public PageId getStep() {
		// Groups this page under the final step of the wizard.
		return PageId.Finish;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}

	@Override
	public IWizardPage getNextPage() {
		return null;
	}
}
