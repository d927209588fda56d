package app.utils;

import java.util.Locale;

/**
 * Switches of the running program, set with {@code -Dapp.flag.<name>=true} (for example
 * {@code -Dapp.flag.robo=true}); each is off unless set. They change how the program behaves, not
 * what a licence grants.
 */
public enum FeatureFlag {
	/** The reduced edition of the program: fewer sections and links. */
	ROBO,
	/** Automated runs: no tutorials or first-start pages pop up. */
	AUTOMATION_ACCESSIBILITY,
	/** Shared query locations restrict where queries may be saved. */
	TEAM_SHARING,
	/** Starred items are listed at the top of the connection tree. */
	STARRED_ITEMS,
	/** Tasks can be copied into shared folders. */
	SHAREABLE_TASKS;

	public String getPropertyName() {
		// E.g. TEAM_SHARING is read from the property app.flag.team_sharing.
		return "app.flag." + name().toLowerCase(Locale.ROOT);
	}

	public boolean isEnabled() {
		// Only "true", in any letter case, turns a flag on. The property is read again on each
		// call.
		return Boolean.parseBoolean(System.getProperty(getPropertyName()));
	}
}
