/*
 * Pairs a set of columns with a name, keeping the given set itself rather than a copy.
 */
package t3.eldanex.gui.schemamapping;

import java.util.Set;

class NameSetHolder {
    final Set columns;
    final String name;

    public NameSetHolder(Set set, String str) {
        this.columns = set;
        this.name = str;
    }

    public String getName() {
        return this.name;
    }
}
