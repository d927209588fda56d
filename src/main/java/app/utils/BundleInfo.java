package app.utils;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

import t3.common.account.AccountManager;
import t3.common.license.LicenseInfo;
import t3.common.license.LicenseStatus;
import t3.common.license.dialog.content.UpsellDialog;
import t3.common.license.session.SessionManager;

/**
 * What this installation of the program is: its name, whether it is a development build, and
 * which {@link AppFeature}s the licence in use allows (see {@link SessionManager}). Without a valid
 * paid or trial licence only the features that need none are available.
 */
public final class BundleInfo {

	/**
	 * getProductName and getAppName both return this one name.
	 */
	private static final String PRODUCT_NAME = "Mongo Desktop";
	private static final BundleInfo INSTANCE = new BundleInfo();

	private BundleInfo() {
	}

	public static String getProductName() {
		return PRODUCT_NAME;
	}

	public static String getAppName() {
		return PRODUCT_NAME;
	}

	/** Set with {@code -Dapp.development=true}; development builds keep diagnostic files. */
	public static boolean isDevelopmentBuild() {
		// True only when the property is the text "true", case ignored; unset means false.
		return Boolean.getBoolean("app.development");
	}

	/** Whether the licence state allows the feature; without a licence only unlicensed ones. */
	public static boolean hasFeature(AppFeature feature) {
		// A null feature counts as unavailable instead of throwing.
		if (feature == null)
			return false;
		LicenseInfo license = getCurrentLicense();
		// Unlicensed features are allowed whatever the licence; licensed ones need a valid status
		// and a paid or trial licence.
		return !feature.isLicensed() || (license.getStatus().isValid() && (license.isPaid() || license.isTrial()));
	}

	/** Throws when the licence state does not allow the feature: a saved licensed tab is not built again without it. */
	public static void requireFeature(AppFeature feature) {
		if (!hasFeature(feature))
			throw new IllegalStateException(feature.getDisplayName() + " needs a licence that includes it");
	}

	/**
	 * Like {@link #hasFeature(AppFeature)}, but tells the user on the given shell when the feature
	 * is not available.
	 */
	public static boolean checkFeature(Shell shell, AppFeature feature) {
		if (hasFeature(feature))
			return true;
		// No dialog for a missing or disposed shell; the result is false either way.
		if (shell != null && !shell.isDisposed()) {
			new UpsellDialog(shell).open();
		}
		return false;
	}

	public static BundleInfo getInstance() {
		return INSTANCE;
	}

	/** The status of the licence in use. */
	public LicenseStatus getStatus() {
		return getCurrentLicense().getStatus();
	}

	/** The licence in use: granted to the signed-in account, or held in the local store. */
	public static LicenseInfo getCurrentLicense() {
		return SessionManager.getInstance().getLicense();
	}

	public static LicenseInfo getLicense() {
		return getCurrentLicense();
	}

	/** The licence in use, whose kind {@link LicenseInfo#isNone()} and the subclasses tell. */
	public static LicenseInfo getLicenseType() {
		return getCurrentLicense();
	}

	/** The licence in use, for its trial details. */
	public static LicenseInfo getTrialInfo() {
		return getCurrentLicense();
	}

	/** Reads the licence in use again, after a sign-in, sign-out or import. */
	public static void refreshLicense() {
		// Clearing the session is what makes the licence get read again.
		SessionManager.getInstance().clearSession();
	}

	/** Whether the licence in use lets the program start. */
	public static boolean isReadyToFinish() {
		// Only the status counts here, so a valid licence passes even when it is neither paid nor
		// trial.
		return getInstance().getStatus().isValid();
	}

	/** The signed-in account's name (its e-mail address when it has none), or "" when signed out. */
	public static String getAccountName() {
		var account = AccountManager.getAccountInfo();
		return account.getFullName().isEmpty() ? account.getEmail() : account.getFullName();
	}

	/** Adds the program's window icons, for top-level windows of the program. */
	public static void collectIcons(List<Image> images) {
		// Appends to the given list; images already in it stay.
		Collections.addAll(images, Window.getDefaultImages());
	}
}
