package t3.utils.net;

import java.net.Proxy;

/**
 * The kind of a network proxy; {@link #NONE} when no proxy is chosen.
 */
public enum ProxyProtocol {
	/**
	 * NONE's text is empty and fromText skips it, so NONE arises only as the fallback.
	 */
	NONE(""), HTTP("HTTP"), SOCKS("SOCKS");

	private final String text;

	ProxyProtocol(String text) {
		this.text = text;
	}

	/** The name shown to the user. */
	public String getText() {
		return text;
	}

	/** The protocol shown as the text, or NONE for an empty or unknown text. */
	public static ProxyProtocol fromText(String text) {
		for (ProxyProtocol p : values()) {
			// The text is trimmed and case is ignored: " socks " gives SOCKS.
			if (p != NONE && p.text.equalsIgnoreCase(text == null ? "" : text.trim()))
				return p;
		}
		return NONE;
	}

	public Proxy.Type toProxyType() {
		switch (this) {
		case HTTP:
			return Proxy.Type.HTTP;
		case SOCKS:
			return Proxy.Type.SOCKS;
		default:
			// NONE maps to DIRECT. A Proxy cannot be built with DIRECT, so ProxyInfo.toProxy
			// returns NO_PROXY for NONE.
			return Proxy.Type.DIRECT;
		}
	}
}
