package app.utils;

import java.util.UUID;

/**
 * Provide unique identifiers to a reference type (those that are not by value).
 */
public abstract class ReferenceRegistry {

	/**
	 * A UUID token for reference objects.
	 */
	protected String token = UUID.randomUUID().toString();

	/**
	 * Gets the name of an object.
	 *
	 * @param object the object whose name should be returned
	 * @return the name of the specified object
	 */
	protected abstract String nameOf(Object object);

	/**
	 * Gets the id of an object.
	 * 
	 * The id should be some value uniquely identifying the object.
	 *
	 * @param object the object whose id should be returned
	 * @return the id of the specified object
	 */
	protected abstract String idOf(Object object);

	/**
	 * Sets the id of the specified object.
	 *
	 * @param object the object whose id should be set
	 * @param id     the obect's new id
	 */
	protected abstract void bindId(Object object, String id);
}
