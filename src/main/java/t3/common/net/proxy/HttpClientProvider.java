package t3.common.net.proxy;

import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import t3.utils.settings.proxy.ProxySettings;

/**
 * HTTP clients for the program's own services, going through the service proxy that the
 * {@link ProxySettings} name.
 */
public final class HttpClientProvider {

	private HttpClientProvider() {
	}

	/** A request factory for the current proxy settings; proxy credentials are sent when set. */
	public static HttpRequestFactory get() {
		// The proxy and the username are read once, when the factory is made. Call this again
		// after the settings change.
		ProxySettings settings = ProxySettings.getInstance();
		Proxy proxy = settings.getServiceProxy();
		NetHttpTransport.Builder builder = new NetHttpTransport.Builder();
		if (proxy != null)
			builder.setProxy(proxy);
		ServiceProxyConfig config = settings.getServiceProxyConfig();
		String username = config.getUsername();
		// This initializer runs for each request, so the password is read anew every time.
		// Example: user "u" with password "p" gives the token "u:p" and the header value "Basic
		// dTpw".
		return builder.build().createRequestFactory(request -> {
			if (proxy != Proxy.NO_PROXY && !username.isEmpty()) {
				config.getPassword().access(cs -> {
					String token = username + ":" + new String(cs);
					request.getHeaders().set("Proxy-Authorization",
							"Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
				});
			}
		});
	}
}
