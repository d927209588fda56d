package app.utils;

/** The three parts that name an export target, e.g. a connection, a database and a collection. */
public final class ExportTargetData {

	/**
	 * The three parts are kept as given, with no check; any of them may be null.
	 */
	public final Object first;
	public final Object second;
	public final Object third;

	public ExportTargetData(Object first, Object second, Object third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
