/*
 * Supplies no-op Consumer, BiConsumer and Runnable values to pass where a listener is optional;
 * each one ignores its arguments and does nothing.
 */
package app.utils;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Callbacks that do nothing, for optional listeners.
 */
public final class Callbacks {

	private Callbacks() {
	}

	public static <T> Consumer<T> emptyConsumer() {
		return value -> {
		};
	}

	public static <T, U> BiConsumer<T, U> emptyBiConsumer() {
		return (first, second) -> {
		};
	}

	public static Runnable emptyRunnable() {
		return () -> {
		};
	}
}
