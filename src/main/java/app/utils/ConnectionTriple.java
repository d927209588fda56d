/*
 * Bundles three ConnectionInfo values, fixed at construction, with a SqlTypeHolder owner.
 */
package app.utils;

import t3.utils.mongo.query.context.ConnectionInfo;

/**
 * Holds three {@link ConnectionInfo} values.
 */
public class ConnectionTriple {

	private final ConnectionInfo first;
	private final ConnectionInfo second;
	private final ConnectionInfo third;

	/**
	 * The owner has no getter, so only classes in this package can reach it.
	 */
	final SqlTypeHolder owner;

	public ConnectionTriple(SqlTypeHolder owner, ConnectionInfo first,
			ConnectionInfo second, ConnectionInfo third) {
		this.owner = owner;
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public ConnectionInfo getFirst() {
		return first;
	}

	public ConnectionInfo getSecond() {
		return second;
	}

	public ConnectionInfo getThird() {
		return third;
	}
}
