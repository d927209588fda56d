package t3.utils.auth.parse;

import java.util.Collections;
import java.util.Set;

/**
 * One step of a name being resolved: the name, how it was written and the types known for it.
 */
class PathEntry {
	final String name;
	final QueryMode mode;
	final Set types;

	PathEntry(String name, QueryMode mode) {
		// The shared empty set is immutable; types must come through the three-argument
		// constructor.
		this(name, mode, Collections.emptySet());
	}

	PathEntry(String name, QueryMode mode, Set types) {
		this.name = name;
		this.mode = mode;
		this.types = types;
	}
}
