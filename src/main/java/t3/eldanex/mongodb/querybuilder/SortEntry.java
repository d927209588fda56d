/*
 * Keeps one sort key and its direction in fields that a field combo and an ascending/descending
 * choice update, notifying the owner on every edit; toEntry turns the pair into a one-key
 * document.
 */
package t3.eldanex.mongodb.querybuilder;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;


/**
 * A sort row: a field and its direction.
 */
public class SortEntry extends QueryItem {
    private String field;
    private boolean ascending;

    SortEntry(String field, boolean ascending) {
        this.field = field;
        this.ascending = ascending;
    }

    @Override
    public Object toEntry() {
        // A blank field marks the row as incomplete; otherwise, for example, field age descending
        // gives {age: -1}.
        return field == null || field.isBlank() ? null : new Document(field, ascending ? 1 : -1);
    }

    @Override
    void createControls(BuilderPanel owner, Composite row) {
        super.createControls(owner, row);
        Combo fieldCombo = fieldCombo(row, field);
        fieldCombo.addModifyListener(e -> {
            field = fieldCombo.getText();
            owner.changed();
        });
        Combo direction = choice(row, new String[] {"ascending", "descending"}, ascending ? 0 : 1);
        direction.addListener(SWT.Selection, e -> {
            // Index 0 is ascending, matching the order of the labels passed to choice.
            ascending = direction.getSelectionIndex() == 0;
            owner.changed();
        });
        removeButton(row);
    }
}
