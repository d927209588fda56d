package app.utils;

import java.util.function.Consumer;

/** Lambdas that do nothing, for callbacks that are optional. */
public final class Lambdas {

	private Lambdas() {
	}

	/**
	 * The consumer ignores every value it is given, null included.
	 */
	public static <T> Consumer<T> noOpConsumer() {
		return value -> {
		};
	}
}
