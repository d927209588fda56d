package app.utils;

import java.util.function.Predicate;

/**
 * Helpers for predicates.
 */
public final class Predicates {

	private Predicates() {
	}

	/** The negation of the predicate, e.g. {@code filter(not(Item::isDisposed))}. */
	public static <T> Predicate<T> not(Predicate<T> predicate) {
		// A null predicate fails here at once.
		return predicate.negate();
	}
}
