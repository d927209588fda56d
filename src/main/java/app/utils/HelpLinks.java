package app.utils;

/**
 * Pages of the program's help, whose addresses are the settings {@code link.help.<name>} (see
 * {@link ExternalLinks}).
 */
public enum HelpLinks {
	TROUBLESHOOTING("troubleshooting"), OPERATOR_REFERENCE("operator-reference");

	private final String name;

	HelpLinks(String name) {
		this.name = name;
	}

	/** The page's address, "" when none is set. */
	public String toUrl() {
		// E.g. TROUBLESHOOTING reads link.help.troubleshooting, or the property
		// app.link.help.troubleshooting.
		return ExternalLinks.address("help." + name);
	}
}
