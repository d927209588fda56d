/*
 * Immutable value for a proxy setting: a null protocol or host is replaced with NONE or an empty
 * string, so the other methods never see null. Two instances with equal protocol, host and port
 * are equal and hash alike.
 */
package t3.utils.net;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Objects;

/**
 * A network proxy: its protocol, host and port.
 */
public final class ProxyInfo {

	private final ProxyProtocol protocol;
	private final String host;
	private final int port;

	public ProxyInfo(ProxyProtocol protocol, String host, int port) {
		this.protocol = protocol == null ? ProxyProtocol.NONE : protocol;
		this.host = host == null ? "" : host;
		this.port = port;
	}

	public ProxyProtocol getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/** The JDK proxy; direct when no protocol or host is set. */
	public Proxy toProxy() {
		// An empty host counts as no proxy even when a protocol is chosen; the address is left
		// unresolved, and createUnresolved throws IllegalArgumentException for a port outside 0 to
		// 65535.
		if (protocol == ProxyProtocol.NONE || host.isEmpty())
			return Proxy.NO_PROXY;
		return new Proxy(protocol.toProxyType(), InetSocketAddress.createUnresolved(host, port));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ProxyInfo))
			return false;
		ProxyInfo that = (ProxyInfo) o;
		return protocol == that.protocol && host.equals(that.host) && port == that.port;
	}

	@Override
	public int hashCode() {
		return Objects.hash(protocol, host, port);
	}

	@Override
	public String toString() {
		return protocol == ProxyProtocol.NONE ? "none" : protocol.getText() + " " + host + ":" + port;
	}
}
