package app.utils;

import java.util.List;

/**
 * Moves an element of a list to the place of another.
 */
public final class ListReordering {

	private ListReordering() {
	}

	/** The two elements change places. */
	public static <T> void swap(List<T> list, T a, T b) {
		// Only the first occurrence of each element is used. If either element is missing, the
		// list is left unchanged.
		int i = list.indexOf(a);
		int j = list.indexOf(b);
		if (i >= 0 && j >= 0) {
			list.set(i, b);
			list.set(j, a);
		}
	}

	/** The element moves to the other's place; the elements between move one place towards its old one. */
	public static <T> void shift(List<T> list, T moved, T target) {
		int to = list.indexOf(target);
		// The target's index is taken before the removal, so moving down lands after the target:
		// [a,b,c] with a onto c gives [b,c,a].
		if (to >= 0 && list.remove(moved)) {
			list.add(to, moved);
		}
	}
}
