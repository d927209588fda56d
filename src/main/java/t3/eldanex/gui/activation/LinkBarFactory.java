/*
 * Final wizard page telling the user that no active license was found and offering ways forward.
 * createNoLicensePanel builds a warning block plus a separate column of link rows: support,
 * purchase, community edition download and log out. The log-out row runs a task supplied by the
 * caller. Here that task logs the account out, refreshes the license, reloads the main window when
 * one exists and sends the wizard back to the product activation page.
 */
package t3.eldanex.gui.activation;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

import t3.common.account.AccountManager;
import t3.eldanex.gui.AppWindow;
import app.utils.BundleInfo;
import app.utils.ExternalLinks;
import t3.utils.gui.DialogFonts;
import t3.utils.gui.FontFactory;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.wizard.WizardDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.WidgetUtils;

public class LinkBarFactory extends ActivationPage {

	public LinkBarFactory(String pageName) {
		super(pageName);
	}

	@Override
	void buildContent(Composite parent) {
		// Logging out comes first, so the license refresh and window reload that follow run after
		// the account has been signed out.
		createNoLicensePanel(parent, () -> {
			AccountManager.getInstance().logUserOut();
			BundleInfo.refreshLicense();
			AppWindow app = AppWindow.getInstance();
			if (app != null) {
				app.reload();
			}

			// The container is cast to WizardDialog to call showPage; getPreviousPage returns the
			// product activation page.
			IWizardPage backTo = getPreviousPage();
			if (backTo != null) {
				((WizardDialog) getContainer()).showPage(backTo);
			}
		});
	}


	/**
	 * Returns only the warning block. The link rows go into a second composite created on the same
	 * parent, so code that lays out or disposes the returned composite does not reach the links.
	 */
	public Composite createNoLicensePanel(Composite container, Runnable logOutTask) {
		Composite noLicensePanel = new Composite(container, SWT.WRAP);
		noLicensePanel.setLayout(
				GridLayoutFactory.newMarginLayout()
						.setMargins(20, 20, 20, 20)
						.setPadding(0, 0)
						.setSpacing(20, 15)
						.setColumns(2).build());
		noLicensePanel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

		Label warningIcon = new Label(noLicensePanel, SWT.NONE);
		// The icon fills the first of the two columns and spans several rows, so the title and
		// message stack in the second column beside it.
		warningIcon.setLayoutData(GridDataBuilder.create().setAlignment(SWT.CENTER, SWT.BEGINNING).setSpan(1, 3).build());
		warningIcon.setImage(IconLoader.load(IconName.WarningBig));

		Label titleLabel = new Label(noLicensePanel, SWT.WRAP);
		titleLabel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
		titleLabel.setText("No active license detected");
		titleLabel.setFont(FontFactory.getFont(DialogFonts.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, WidgetUtils.getDisplay()));

		Link infoLabel = new Link(noLicensePanel, SWT.WRAP);
		infoLabel.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
		infoLabel.setText("You currently have no active Lodestar DB license.");

		Composite actionContainer = new Composite(container, SWT.NONE);
		actionContainer.setLayout(
				GridLayoutFactory.newMarginLayout()
						.setMargins(20, 20, 0, 0)
						.setHorizontalSpacing(10)
						.setColumns(1).build()
		);
		actionContainer.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());

		addSupportLink(actionContainer);

		addPurchaseLink(actionContainer);

		addCommunityEditionLink(actionContainer);

		// Rows appear top to bottom in call order: support, purchase, community edition, then log
		// out.
		addLogOutLink(logOutTask, actionContainer);

		return noLicensePanel;
	}

	private void addLogOutLink(Runnable logOutTask, Composite linksContainer) {
		Composite row = new Composite(linksContainer, SWT.NONE);
		row.setLayout(
				GridLayoutFactory.newMarginLayout()
						.setPadding(0, 0)
						.setHorizontalSpacing(10)
						.setColumns(2).build());
		Label logOutIcon = new Label(row, SWT.NONE);
		logOutIcon.setImage(IconLoader.load(IconName.LogOut));
		logOutIcon.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setAlignment(SWT.CENTER, SWT.CENTER).build());

		Link logOut = new Link(row, SWT.WRAP);
		// This anchor has no href and is not passed to openLinks, so a click only reaches the
		// selection listener. The account name from BundleInfo is embedded in the label.
		logOut.setText("<a>Log out and re-activate " + BundleInfo.getAccountName() + "</a>");
		logOut.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());
		logOut.addSelectionListener(new RunnableSelectionAdapter(this, logOutTask));
	}

	private void addCommunityEditionLink(Composite linksContainer) {
		String communityEditionLink =
				"<a href=\"" + ExternalLinks.COMMUNITY_EDITION_URL + "\">" +
						"Download the non-commercial " +
						"Lodestar DB Community Edition" +
						"</a>\n";
		addLinkRow(linksContainer, IconName.Download_BW, communityEditionLink);
	}

	private void addPurchaseLink(Composite linksContainer) {
		String purchaseLicenseLink =
				"<a href=\"" + ExternalLinks.PURCHASE_URL + "\">" +
						"Purchase a new license" +
						"</a>\n";
		addLinkRow(linksContainer, IconName.Purchase, purchaseLicenseLink);
	}

	private void addSupportLink(Composite linksContainer) {
		String contactSupportLink =
				"<a href=\"" + ExternalLinks.SUPPORT_URL + "\">" +
						"Contact support" +
						"</a>";
		addLinkRow(linksContainer, IconName.Link, contactSupportLink);
	}


	/**
	 * Builds one two-column row: the icon on the left, and on the right a Link whose anchors are
	 * handed to WidgetUtils.openLinks.
	 */
	private void addLinkRow(Composite parent, IconName icon, String text) {
		Composite row = new Composite(parent, SWT.NONE);
		row.setLayout(
				GridLayoutFactory.newMarginLayout()
						.setPadding(0, 0)
						.setHorizontalSpacing(10)
						.setColumns(2).build());
		Label communityIcon = new Label(row, SWT.NONE);
		communityIcon.setImage(IconLoader.load(icon));
		communityIcon.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setAlignment(SWT.CENTER, SWT.CENTER).build());

		Link link = new Link(row, SWT.NONE);
		link.setText(text);
		link.setLayoutData(GridDataBuilder.createFill().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).build());
		WidgetUtils.openLinks(link);
	}

	@Override
	@NotNull
	public PageId getStep() {
		return PageId.Finish;
	}

	@Override
	public IWizardPage getPreviousPage() {
		// Back leads to the product activation page, which is also where the log-out task returns.
		return getActivationWizard().productActivationPage;
	}

	@Override
	public IWizardPage getNextPage() {
		return null;
	}


}
