/*
 * Wraps the entries of a table combo so that tables, the empty-list placeholder and the add-table
 * action share one list type. Equality compares the wrapped table, the action flag and the label.
 */
package t3.eldanex.gui.schemamapping;

import java.util.Objects;

import t3.veltavio.SqlTable;

/** An entry of the table combo: a table, the placeholder of an empty list, or the entry that adds a table. */
class SelectorItem {
    final SqlTable value;
    final boolean isAction;
    private final String label;

    private SelectorItem(SqlTable value, boolean isAction, String label) {
        this.value = value;
        this.isAction = isAction;
        this.label = label;
    }

    static SelectorItem of(Object table) {
        // A null table gives an empty label. An argument that is not a SqlTable throws
        // ClassCastException at the cast.
        return new SelectorItem((SqlTable) table, false, table == null ? "" : table.toString());
    }

    static SelectorItem placeholderItem() {
        return new SelectorItem(null, false, "(no tables)");
    }

    static SelectorItem addItem() {
        return new SelectorItem(null, true, "Other table...");
    }

    String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        // Two items built from equal tables are equal, so a new wrapper matches one already in a
        // list.
        return o instanceof SelectorItem i && i.isAction == isAction && Objects.equals(i.value, value) && i.label.equals(label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, isAction, label);
    }
}
