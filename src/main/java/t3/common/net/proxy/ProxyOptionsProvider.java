package t3.common.net.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;

import com.azure.core.http.ProxyOptions;
import com.azure.core.util.Configuration;

import t3.utils.settings.proxy.ProxySettings;

/**
 * The service proxy of the {@link ProxySettings} for the Azure HTTP clients (the AI helper's):
 * null for a direct connection; the system's proxy settings when the system's proxy is chosen.
 */
public class ProxyOptionsProvider {

    public ProxyOptions getProxyOptions() {
        ProxySettings settings = ProxySettings.getInstance();
        Proxy proxy = settings.getServiceProxy();
        // With no service proxy in the settings, the proxy is taken from the global Azure
        // configuration instead.
        if (proxy == null) {
            return ProxyOptions.fromConfiguration(Configuration.getGlobalConfiguration());
        }
        // A direct proxy, or one whose address is not a host and port, means a direct connection.
        if (proxy.type() == Proxy.Type.DIRECT || !(proxy.address() instanceof InetSocketAddress)) {
            return null;
        }
        // SOCKS maps to SOCKS5; every other proxy type is treated as HTTP.
        ProxyOptions options = new ProxyOptions(proxy.type() == Proxy.Type.SOCKS ? ProxyOptions.Type.SOCKS5 : ProxyOptions.Type.HTTP,
                (InetSocketAddress) proxy.address());
        ServiceProxyConfig config = settings.getServiceProxyConfig();
        // Credentials are sent only when a username is set; an empty username means none are sent.
        if (!config.getUsername().isEmpty()) {
            config.getPassword().access(password -> options.setCredentials(config.getUsername(), new String(password)));
        }
        return options;
    }
}
