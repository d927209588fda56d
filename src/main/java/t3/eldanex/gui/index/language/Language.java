package t3.eldanex.gui.index.language;

/**
 * The languages a text index can use besides MongoDB's default, English. The constant names are
 * the names the server takes.
 */
public enum Language {
	danish("Danish"),
	dutch("Dutch"),
	finnish("Finnish"),
	french("French"),
	german("German"),
	hungarian("Hungarian"),
	italian("Italian"),
	norwegian("Norwegian"),
	portuguese("Portuguese"),
	romanian("Romanian"),
	russian("Russian"),
	spanish("Spanish"),
	swedish("Swedish"),
	turkish("Turkish"),
	/**
	 * The server takes the name "none"; the text explains it to the user.
	 */
	none("None (simple tokenization)");

	private final String fullText;

	Language(String fullText) {
		this.fullText = fullText;
	}

	public String getFullText() {
		return fullText;
	}

	/** The language of a server name ("french"); null for English and unknown names. */
	public static Language getLanguageFromName(String name) {
		for (Language language : values()) {
			// Case is ignored, so "French" gives french. "english" gives null because it has no
			// constant.
			if (language.name().equalsIgnoreCase(name)) {
				return language;
			}
		}
		return null;
	}

	/** The language shown as the text; null when none is. */
	public static Language fromFullText(String text) {
		for (Language language : values()) {
			// The shown text must match exactly, case included.
			if (language.fullText.equals(text)) {
				return language;
			}
		}
		return null;
	}
}
