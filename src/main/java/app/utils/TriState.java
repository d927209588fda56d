package app.utils;

/**
 * A yes/no choice that may also be undecided.
 */
public enum TriState {
	TRUE, FALSE, UNDEFINED;

	/** TRUE or FALSE for the value, UNDEFINED for null. */
	public static TriState fromBoolean(Boolean value) {
		// A null value gives UNDEFINED without being unboxed.
		return value == null ? UNDEFINED : value ? TRUE : FALSE;
	}

	/** The value as a Boolean, null when undecided. */
	public Boolean toBoolean() {
		// This is the inverse of fromBoolean for all three values.
		return this == UNDEFINED ? null : this == TRUE;
	}
}
