package app.utils;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * What this installation of the program is: its name, whether it is a development build, and
 * which {@link AppFeature}s the licence state allows. No licence is held here, so only the
 * features that need none are available.
 */
public final class BundleInfo {

	private static final String PRODUCT_NAME = "Mongo Desktop";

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
		return Boolean.getBoolean("app.development");
	}

	/** Whether the licence state allows the feature; without a licence only unlicensed ones. */
	public static boolean hasFeature(AppFeature feature) {
		return feature != null && !feature.isLicensed();
	}

	/**
	 * Like {@link #hasFeature(AppFeature)}, but tells the user on the given shell when the feature
	 * is not available.
	 */
	public static boolean checkFeature(Shell shell, AppFeature feature) {
		if (hasFeature(feature))
			return true;
		if (shell != null && !shell.isDisposed()) {
			MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
			box.setText("Feature not available");
			box.setMessage((feature == null ? "This feature" : feature.getDisplayName())
					+ " needs a licence that includes it. No such licence is active.");
			box.open();
		}
		return false;
	}

	/** Adds the program's window icons, for top-level windows of the program. */
	public static void collectIcons(List<Image> images) {
		Collections.addAll(images, Window.getDefaultImages());
	}
}
