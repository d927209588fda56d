package t3.eldanex.mongodb.querybuilder;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.TriStateCheckbox;

/**
 * The sort section: fields in the order they sort by.
 */
public class SortPanel extends BuilderPanel {

    private SortPanel(Composite parent, ChangeListener listener, TriStateCheckbox toggle) {
        super(parent, listener, toggle);
        addButton("+ Sort", () -> addSort("", true, true, true));
    }

    public static SortPanel create(Composite parent, ChangeListener listener, TriStateCheckbox toggle) {
        return new SortPanel(parent, listener, toggle);
    }

    public void addSort(String field, boolean ascending, boolean focus, boolean notify) {
        SortEntry entry = addItem(new SortEntry(field, ascending), 3, notify);
        // The first tracked control is the field combo, which SortEntry.createControls creates
        // first, so the cursor lands in the field.
        if (focus) entry.controls.get(0).setFocus();
    }

    @Override
    public Document toDocument() {
        return merged();
    }
}
