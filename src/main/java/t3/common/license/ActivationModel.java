package t3.common.license;

import app.utils.ExternalLinks;

/**
 * What the activation wizard offers this installation.
 */
public class ActivationModel {

    /** Whether a licence can be bought: a purchase address is set (setting {@code link.purchase}). */
    public boolean isPurchasable() {
        // PURCHASE_URL must not be null; a null would throw here.
        return !ExternalLinks.PURCHASE_URL.isEmpty();
    }
}
