package t3.common.net.proxy;

/**
 * How the program's own services (licence server, updates) are reached.
 */
public enum ServiceProxyMode {
	/** Through the network proxy of the settings. */
	NETWORK_PROXY,
	/** Through the operating system's proxy. */
	SYSTEM,
	/** Directly, without a proxy. */
	NO_PROXY
}
