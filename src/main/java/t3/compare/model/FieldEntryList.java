package t3.compare.model;

import java.util.ArrayList;

/** The match, compare or ignored fields of a comparison, in order. */
@SuppressWarnings("serial")
public class FieldEntryList extends ArrayList<FieldEntry> {

    public void addField(FieldEntry field) {
        add(field);
    }

    /**
     * Only the same instance is removed, since FieldEntry keeps Object's equals().
     */
    public boolean removeField(Object field) {
        return remove(field);
    }

    public FieldEntry getField(int index) {
        return get(index);
    }

    public FieldEntry removeFieldAt(int index) {
        return remove(index);
    }
}
