package app.utils;

/** Mail addresses to get in touch with (the settings {@code link.NAME}, see {@link ExternalLinks}). */
public enum ContactInfo {
	/**
	 * The value is the link name that ExternalLinks looks up, not the address itself.
	 */
	SALES("sales-email");

	private final String linkName;

	ContactInfo(String linkName) {
		this.linkName = linkName;
	}

	public String getAddress() {
		return ExternalLinks.address(linkName);
	}

	/** A link for an SWT Link widget that writes to the address; the plain name where none is set. */
	public String toLink() {
		String address = getAddress();
		// An empty address gives plain text instead of a mailto link.
		return address.isEmpty() ? "our Sales team" : "<a href=\"mailto:" + address + "\">" + address + "</a>";
	}
}
