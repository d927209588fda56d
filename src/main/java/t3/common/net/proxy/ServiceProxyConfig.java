/*
 * Holds the proxy mode and proxy credentials for the program's own services. The fields start at
 * the network proxy, an empty username and an empty password. Each setter turns null back into
 * that same default, so the getters never return null.
 */
package t3.common.net.proxy;

import t3.utils.security.secrets.SecretChars;

/**
 * The proxy mode and credentials for the program's own services.
 */
public class ServiceProxyConfig {

	private ServiceProxyMode mode = ServiceProxyMode.NETWORK_PROXY;
	private String username = "";
	private SecretChars password = new SecretChars(new char[0]);

	/**
	 * The copy holds the same password object, not a duplicate, so the original and the copy share
	 * it.
	 */
	public ServiceProxyConfig copy() {
		ServiceProxyConfig copy = new ServiceProxyConfig();
		copy.mode = mode;
		copy.username = username;
		copy.password = password;
		return copy;
	}

	public ServiceProxyMode getMode() {
		return mode;
	}

	public void setMode(ServiceProxyMode mode) {
		this.mode = mode == null ? ServiceProxyMode.NETWORK_PROXY : mode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username == null ? "" : username;
	}

	public SecretChars getPassword() {
		return password;
	}

	public void setPassword(SecretChars password) {
		this.password = password == null ? new SecretChars(new char[0]) : password;
	}
}
