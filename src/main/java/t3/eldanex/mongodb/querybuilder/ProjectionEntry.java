/*
 * Holds one projection row's field, type and value text and turns them into a single-field
 * Document, which BuilderPanel.merged combines into the projection. createControls builds the
 * field combo, the type combo, the remove button and the value text, and their listeners write
 * edits back into the fields and call owner.changed so the section is rebuilt. toEntry returns
 * null for a blank field or a value that cannot be parsed, and such rows drop out of the merged
 * projection.
 */
package t3.eldanex.mongodb.querybuilder;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.mongodb.gui.querybuilder.model.ProjectionType;
import t3.utils.bson.Content;
import t3.utils.json.DocumentConverter;
import t3.utils.json.JsonParseException2;
import t3.utils.json.TextConverter;

/**
 * A projection row: include or exclude a field, take a $slice of an array, or a custom operator
 * document.
 */
public class ProjectionEntry extends QueryItem {
    private String field;
    private ProjectionType type;
    private String value;

    ProjectionEntry(String field, ProjectionType type, Object value) {
        this.field = field;
        this.type = type;
        // A null value becomes empty text; any other value is turned into display text by
        // TextConverter so that it can be edited in the value box.
        this.value = value == null ? "" : new TextConverter().toDisplayString(value);
    }

    @Override
    public Object toEntry() {
        // A null entry is not a Document, so merged skips this row until a field is chosen.
        if (field == null || field.isBlank()) return null;
        try {
            switch (type) {
                case INCLUDE: return new Document(field, 1);
                case EXCLUDE: return new Document(field, 0);
                case SLICE:
                    // A bare comma list is wrapped as an array, so "5, 10" becomes "[5, 10]" (skip
                    // and limit), while a single "5" or a text already in brackets is parsed as it
                    // stands.
                    String slice = value.contains(",") && !value.trim().startsWith("[") ? "[" + value + "]" : value;
                    return new Document(field, new Document("$slice", DocumentConverter.toValue(new Content().parseValue(slice))));
                // This branch covers CUSTOM: the value must parse as a whole document, such as an
                // operator document, which becomes the field's value.
                default:
                    return new Document(field, DocumentConverter.toDocument(new Content().parse(value, true)));
            }
        } catch (JsonParseException2 e) {
            // A value that does not parse, as happens while the user is still typing, leaves the
            // row out instead of failing the section.
            return null;
        }
    }

    @Override
    void createControls(BuilderPanel owner, Composite row) {
        super.createControls(owner, row);
        Combo fieldCombo = fieldCombo(row, field);
        fieldCombo.addModifyListener(e -> {
            field = fieldCombo.getText();
            owner.changed();
        });
        // The labels are indexed by ordinal, so the type combo's selection index equals the
        // ordinal that its listener maps back through values().
        String[] labels = new String[ProjectionType.values().length];
        for (ProjectionType t : ProjectionType.values()) labels[t.ordinal()] = t.getLabel();
        Combo typeCombo = choice(row, labels, type.ordinal());
        removeButton(row);
        Text valueText = text(row, value);
        ((GridData) valueText.getLayoutData()).horizontalSpan = 3;
        valueText.setMessage("$slice amount or operator document");
        // Only slice and custom use the value; include and exclude ignore it, and the type
        // listener keeps this state in step.
        valueText.setEnabled(type == ProjectionType.SLICE || type == ProjectionType.CUSTOM);
        typeCombo.addListener(SWT.Selection, e -> {
            type = ProjectionType.values()[typeCombo.getSelectionIndex()];
            valueText.setEnabled(type == ProjectionType.SLICE || type == ProjectionType.CUSTOM);
            owner.changed();
        });
        valueText.addModifyListener(e -> {
            value = valueText.getText();
            owner.changed();
        });
    }
}
