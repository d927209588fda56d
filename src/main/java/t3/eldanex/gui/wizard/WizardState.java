package t3.eldanex.gui.wizard;

import app.utils.BundleInfo;
import app.utils.FeatureFlag;
import t3.utils.gui.eula.EulaRegistry;
import t3.utils.settings.ProfileSettings;

/**
 * <p>The wizard has different responsibilities:</p>
 * <ul>
 *     <li>Present EULA which needs to be accepted.</li>
 *     <li>Activate the product.</li>
 *     <li>Lead trial user to the License Manager.</li>
 * </ul>
 * <p>These usages differ in terms of currently installed license type and accepted EULA version.
 * This class is responsible for evaluating which responsibility we are facing and keeping it in immutable fields.</p>
 */
class WizardState {
    /**
     * Whether the current EULA version has been accepted.
     * When this and {@link #hasLicense} are both set, {@link ActivationWizard#addPages()} logs an error.
     */
    public final boolean eulaAccepted;

    /**
     * Whether a license is installed. <br>
     * When this and {@link #eulaAccepted} are both set, {@link ActivationWizard#addPages()} logs an error.
     */
    public final boolean hasLicense;

    /**
     * Both flags are read once, when the wizard is built. A license refresh or an EULA acceptance
     * during the wizard does not change them, so addPages and canFinish always see the same
     * snapshot.
     */
    public WizardState() {
        eulaAccepted = isEulaAccepted();
        hasLicense = !BundleInfo.getLicenseType().isNone();
    }

    /**
     * With the automation accessibility flag on, this counts as accepted without checking the
     * registry. Otherwise an invalid current EULA is never treated as accepted.
     */
    private static boolean isEulaAccepted() {
        if (FeatureFlag.AUTOMATION_ACCESSIBILITY.isEnabled()) {
            return true;
        }

        var eula = EulaRegistry.getInstance().getCurrentEula();
        return eula.isValid() && ProfileSettings.getInstance().isAccepted(eula);
    }
}
