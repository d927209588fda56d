package app.utils;

/**
 * Mutable int pair ordered by first alone, as first minus rhs.first; second never affects the
 * comparison.
 */
public class IntPair implements java.lang.Comparable {

	public int compareByFirst(IntPair rhs) {
		return first - rhs.first;
	}

	public IntPair(int first, int second) {
		super();
		this.first = first;
		this.second = second;
	}

	public int first;
	public int second;

	@Override
	public int compareTo(Object obj) {
		return compareByFirst((IntPair) obj);
	}

}
