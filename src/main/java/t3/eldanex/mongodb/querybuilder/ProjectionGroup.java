/*
 * The projection section: its button adds an include row with an empty field, and its document is
 * the merge of all rows' entries, so a field given in two rows keeps the later entry.
 */
package t3.eldanex.mongodb.querybuilder;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.mongodb.gui.querybuilder.model.ProjectionType;
import t3.utils.widgets.TriStateCheckbox;

/**
 * The projection section: which fields the found documents show.
 */
public class ProjectionGroup extends BuilderPanel {

    private ProjectionGroup(Composite parent, ChangeListener listener, TriStateCheckbox toggle) {
        super(parent, listener, toggle);
        // A row the user adds is reported and focused; it adds nothing to the projection until a
        // field is entered.
        addButton("+ Projection", () -> addProjection("", ProjectionType.INCLUDE, null, true, true));
    }

    public static ProjectionGroup create(Composite parent, ChangeListener listener, TriStateCheckbox toggle) {
        return new ProjectionGroup(parent, listener, toggle);
    }

    /** @param value the $slice amount or the custom operator document */
    public void addProjection(String field, ProjectionType type, Object value, boolean focus, boolean notify) {
        ProjectionEntry entry = addItem(new ProjectionEntry(field, type, value), 3, notify);
        // Focus goes to the first control the row registered, so the user can type into the new
        // row at once.
        if (focus) entry.controls.get(0).setFocus();
    }

    @Override
    public Document toDocument() {
        return merged();
    }
}
