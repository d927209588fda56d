package app.utils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values being dragged inside the program. A drag source registers its value and transfers only
 * the returned id as text; the drop handler takes the value back by that id.
 */
public final class DragValueRegistry {

	/**
	 * A concurrent map, so drags and drops on different threads can add and take values.
	 */
	public static final Map<String, Object> values = new ConcurrentHashMap<>();

	private DragValueRegistry() {
	}

	/** Keeps the value until it is dropped and returns the id to transfer. */
	public static String register(Object value) {
		// A random id per value, so two drags of equal values don't clash.
		String id = UUID.randomUUID().toString();
		values.put(id, value);
		return id;
	}
}
