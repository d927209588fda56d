package app.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.program.Program;

import t3.utils.settings.AppSettings;

/**
 * Addresses outside the program (web pages, mail addresses). None is built in: each is the setting
 * {@code link.<name>} of the settings file, or the system property {@code app.link.<name>}, which
 * takes precedence; an unset one is empty. A link can carry tracking parameters that are added to
 * its address as query parameters.
 */
public final class ExternalLinks {

	public static final String SETTING_PREFIX = "link.";
	public static final String PROPERTY_PREFIX = "app.link.";

	/**
	 * These addresses are read once, when the class loads; a later change of the setting or
	 * property is not seen through them.
	 */
	public static final String COMMUNITY_EDITION_URL = address("community-edition");
	public static final String PURCHASE_URL = address("purchase");
	public static final String SUPPORT_URL = address("support");
	public static final String SUPPORT_EMAIL = address("support-email");
	public static final String LICENSE_MANAGER_URL = address("license-manager");
	public static final String CONNECTION_STRING_URL = address("connection-string");
	public static final String ATLAS_URL = address("atlas");

	/**
	 * Unlike the constants above, these links look their address up again on each call of getUrl.
	 */
	public static final ExternalLinks homepageLink = new ExternalLinks("homepage");
	public static final ExternalLinks supportLink = new ExternalLinks("support");
	public static final ExternalLinks freeTrialLink = new ExternalLinks("free-trial");
	public static final ExternalLinks privacyPolicyLink = new ExternalLinks("privacy-policy");
	public static final ExternalLinks licenseManagerPortal = new ExternalLinks("license-manager");
	public static final ExternalLinks contactEmail = new ExternalLinks("contact-email");
	public static final ExternalLinks renewalEmail = new ExternalLinks("renewal-email");

	private final String name;
	private final Map<String, String> parameters;

	private ExternalLinks(String name) {
		this(name, new LinkedHashMap<>());
	}

	private ExternalLinks(String name, Map<String, String> parameters) {
		this.name = name;
		this.parameters = parameters;
	}

	/** The address set for the named link, or "" when none is set. */
	public static String address(String name) {
		String value = System.getProperty(PROPERTY_PREFIX + name);
		// A blank property counts as unset, so the settings file is read instead.
		if (value == null || value.isBlank())
			value = AppSettings.getInstance().getStore().getString(SETTING_PREFIX + name, "");
		return value.trim();
	}

	/**
	 * Opens the named link in the system's browser or mail program; false when no address is set or
	 * no program could open it.
	 */
	public static boolean open(String name) {
		String url = address(name);
		// Program.launch is not called when no address is set.
		return !url.isEmpty() && Program.launch(url);
	}

	public ExternalLinks source(String value) {
		return with("utm_source", value);
	}

	public ExternalLinks medium(String value) {
		return with("utm_medium", value);
	}

	public ExternalLinks placement(String value) {
		return with("utm_content", value);
	}

	public ExternalLinks campaign(String value) {
		return with("utm_campaign", value);
	}

	/**
	 * Each tracking method returns a new link and leaves this one unchanged, so the shared links
	 * can be tailored per use. Setting a key again replaces its value but keeps its first
	 * position.
	 */
	private ExternalLinks with(String key, String value) {
		Map<String, String> copy = new LinkedHashMap<>(parameters);
		copy.put(key, value);
		return new ExternalLinks(name, copy);
	}

	/** The address with the tracking parameters; "" when no address is set. */
	public String getUrl() {
		String base = address(name);
		// Mail links never get query parameters.
		if (base.isEmpty() || parameters.isEmpty() || base.startsWith("mailto:"))
			return base;
		// An address that already has a query gets '&' instead of '?', e.g. "x?a=1" becomes
		// "x?a=1&utm_source=app". Only the values are URL-encoded, not the keys.
		StringBuilder sb = new StringBuilder(base).append(base.contains("?") ? '&' : '?');
		parameters.forEach((k, v) -> sb.append(k).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)).append('&'));
		// Drops the '&' that follows the last parameter.
		return sb.substring(0, sb.length() - 1);
	}

	/** The mail address of a mail link, without a "mailto:" prefix. */
	public String getEmailAddress() {
		String base = address(name);
		return base.startsWith("mailto:") ? base.substring("mailto:".length()) : base;
	}

	/** An anchor for SWT Link widgets. */
	public String toHtmlLink(String text) {
		// A link with no address gives an empty href.
		return "<a href=\"" + getUrl() + "\">" + text + "</a>";
	}

	@Override
	public String toString() {
		return getUrl();
	}
}
