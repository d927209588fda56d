package app.utils;

import java.util.Map;

import org.apache.commons.math3.util.Pair;

/**
 * Pair ordered lexicographically: the first elements decide and the second elements only break
 * ties. Both elements must be Comparable with their counterparts, or the casts and comparisons
 * fail.
 */
public class ComparablePair extends Pair implements Comparable {

	public ComparablePair(Pair p) {
		super(p);
	}

	public ComparablePair(Comparable first, Comparable second) {
		super(first, second);
	}

	public ComparablePair(Map.Entry entry) {
		this((Comparable) entry.getKey(), (Comparable) entry.getValue());
	}

	public int compareOrdered(ComparablePair rhs) {
		int cmp = ((Comparable) getFirst()).compareTo(rhs.getFirst());
		if (cmp == 0)
			cmp = ((Comparable) getSecond()).compareTo(rhs.getSecond());

		return cmp;
	}

	@Override
	public int compareTo(Object obj) {
		return compareOrdered((ComparablePair) obj);
	}
}
