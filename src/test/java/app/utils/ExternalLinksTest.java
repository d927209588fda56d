/*
 * Checks that ExternalLinks builds the support address from the link.support setting, adding
 * source and campaign as query parameters with spaces encoded as +. A system property overrides
 * the setting, and with neither set the address is empty and open returns false.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import t3.utils.settings.AppSettings;

class ExternalLinksTest {

    @Test
    void addressesComeFromSettingsAndSystemPropertiesTakePrecedence() {
        AppSettings.getInstance().getStore().setString("link.support", "https://help.example/support");
        try {
            assertEquals("https://help.example/support?utm_source=a+b&utm_campaign=c",
                    ExternalLinks.supportLink.source("a b").campaign("c").getUrl());
            System.setProperty("app.link.support", "https://other.example/");
            assertEquals("https://other.example/", ExternalLinks.address("support"));
        } finally {
            System.clearProperty("app.link.support");
            AppSettings.getInstance().getStore().remove("link.support");
        }
        assertEquals("", ExternalLinks.supportLink.getUrl());
        assertFalse(ExternalLinks.open("support"));
    }
}
