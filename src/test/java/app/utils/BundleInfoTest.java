/*
 * Checks that hasFeature and checkFeature report each AppFeature as available exactly when it is
 * not marked licensed, and that COLLECTION_TAB is among the available ones.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BundleInfoTest {

    @Test
    void withoutLicenceOnlyUnlicensedFeaturesAreAvailable() {
        for (AppFeature feature : AppFeature.values()) {
            assertEquals(!feature.isLicensed(), BundleInfo.hasFeature(feature), feature.name());
            assertEquals(!feature.isLicensed(), BundleInfo.checkFeature(null, feature), feature.name());
        }
        assertTrue(BundleInfo.hasFeature(AppFeature.COLLECTION_TAB));
    }
}
