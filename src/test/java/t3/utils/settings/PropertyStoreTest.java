/*
 * Round-trips settings through PropertyStore files in a JUnit temporary directory: values written
 * by one store must read back the same from a store freshly opened on that file, in the default,
 * JSON and XML formats. The last test goes through AppSettings to see how proxy changes made on an
 * instance, and a copy made with copy(), end up when both are saved to one file.
 */
package t3.utils.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.common.net.proxy.ServiceProxyMode;
import t3.utils.net.ProxyInfo;
import t3.utils.net.ProxyProtocol;
import t3.utils.security.secrets.SecretChars;

class PropertyStoreTest {

    @TempDir
    Path dir;

    @Test
    void settingsWrittenByOneStoreAreReadBackByANewOne() throws IOException {
        // The settings folder does not exist yet, so saving must create it for the read below to
        // succeed.
        Path file = dir.resolve("settings/app.properties");
        PropertyStore store = new PropertyStore(file, PropertyStoreFormat.createDefaultFormat());
        // The value holds =, :, and a backslash, the characters with special meaning in properties
        // syntax, so escaping must survive the round trip.
        store.setString("title", "a = b: c\\d");
        store.setInt("rows", 42);
        store.setBoolean("wrap", true);
        store.save();

        PropertyStore read = PropertyStore.open(file, PropertyStoreFormat.createDefaultFormat());
        assertEquals(store.toMap(), read.toMap());
        assertEquals(42, read.getInt("rows", 0));
        // No app.properties.tmp may be left beside the saved file.
        assertFalse(Files.exists(file.resolveSibling("app.properties.tmp")));
    }

    @Test
    void zipFormatsReadOnlyTheirOwnEntry() throws IOException {
        Path file = dir.resolve("store.zip");
        PropertyStore store = new PropertyStore(file, PropertyStoreFormat.createDefaultJsonFormat());
        // The accented character checks that non-ASCII text survives the zipped JSON entry.
        store.setString("name", "value \u00e9");
        store.save();

        assertEquals(store.toMap(), PropertyStore.open(file, PropertyStoreFormat.createDefaultJsonFormat()).toMap());
        // The XML format cannot find its own entry in an archive written by the JSON format, so
        // opening fails with IOException.
        assertThrows(IOException.class, () -> PropertyStore.open(file, PropertyStoreFormat.createDefaultXmlFormat()));
    }

    @Test
    void appSettingsKeepInPlaceProxyChangesButNotThoseOfACopy() {
        Path file = dir.resolve(AppSettings.FILE_NAME);
        AppSettings settings = new AppSettings(AppSettings.openStore(file));
        settings.setProxyEnabled(true);
        settings.setProxy(new ProxyInfo(ProxyProtocol.SOCKS, "proxy.local", 1080));
        settings.getServiceProxyConfig().setMode(ServiceProxyMode.NO_PROXY);
        settings.getServiceProxyConfig().setUsername("user");
        settings.getServiceProxyConfig().setPassword(new SecretChars("secret".toCharArray()));
        // The copy is taken after every proxy setting has been made on the original.
        AppSettings copy = settings.copy();
        // Only the copy gets an SSO domain, and it saves first; the original then saves to the
        // same file.
        copy.setSsoDomain("corp.example");
        copy.save();
        settings.save();

        AppSettings read = new AppSettings(AppSettings.openStore(file));
        assertEquals(new ProxyInfo(ProxyProtocol.SOCKS, "proxy.local", 1080), read.getProxy());
        assertEquals(ServiceProxyMode.NO_PROXY, read.getServiceProxyConfig().getMode());
        assertEquals("user", read.getServiceProxyConfig().getUsername());
        assertEquals(new SecretChars("secret".toCharArray()), read.getServiceProxyConfig().getPassword());
        // The null SSO domain shows that the original's later save replaced the copy's value
        // rather than merging with it.
        assertNull(read.getSsoDomain());
    }
}
