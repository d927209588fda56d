/*
 * One query row of field, operator and value text, built from the UI or by of from an entry of an
 * existing query document; toEntry turns it back into a single-field Document. LABELS and
 * OPERATORS are parallel arrays, so an index chosen in the combo selects the operator. The value
 * stays as text and is parsed again on each toEntry, while the listeners in createControls write
 * edits back and call owner.changed.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.Set;

import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.bson.Content;
import t3.utils.json.DocumentConverter;
import t3.utils.json.JsonParseException2;
import t3.utils.json.TextConverter;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

/**
 * One condition row: field, operator and value. The value is typed as JSON or as plain text, which
 * is taken as a string (see QueryBuilder.formatValue).
 */
public class QueryCondition extends QueryItem {
    /**
     * These labels run parallel to OPERATORS by index, 11 entries each; "custom" stands for a
     * whole operator document typed by the user.
     */
    static final String[] LABELS = {"equals", "not equals", "greater than", "greater or equal", "less than",
            "less or equal", "in", "not in", "exists", "matches regex", "custom"};
    static final String[] OPERATORS = {"$eq", "$ne", "$gt", "$gte", "$lt", "$lte", "$in", "$nin", "$exists", "$regex", "custom"};
    private static final TextConverter JSON = new TextConverter();

    protected String field;
    protected String operator;
    protected String value;
    Label label;

    protected QueryCondition(String field, String operator, String value) {
        this.field = field;
        this.operator = operator;
        this.value = value;
    }

    public static QueryCondition create(String field, String operator, String value) {
        return new QueryCondition(field, operator, value);
    }

    /**
     * The row for one entry of a query document. An operator document with one known operator
     * becomes that operator; other documents with operators become a custom row.
     */
    public static QueryCondition of(String key, Object value, Set knownKeys) {
        // Only a non-empty document whose first key starts with "$" counts as an operator
        // document; any other value falls through to an "$eq" row.
        if (value instanceof Document && !((Document) value).isEmpty()) {
            Document d = (Document) value;
            String first = d.keySet().iterator().next();
            if (first.startsWith("$")) {
                int index = indexOf(first);
                // For example {"$gt": 5} becomes a "$gt" row with value "5", while {"$gt": 1,
                // "$lt": 5} or an operator missing from OPERATORS becomes a custom row.
                if (d.size() == 1 && index >= 0 && !first.equals("$regex")) {
                    return new QueryCondition(key, first, display(d.get(first)));
                }
                // A "$regex" is split out only when it is the sole key and holds a String, so
                // {"$regex": "a", "$options": "i"} becomes custom.
                if (d.size() == 1 && first.equals("$regex") && d.get(first) instanceof String) {
                    return new QueryCondition(key, "$regex", (String) d.get(first));
                }
                return new QueryCondition(key, "custom", JSON.toDisplayString(d));
            }
        }
        // A regular expression with options is not turned into a "$regex" row; it falls through to
        // an "$eq" row holding its display text.
        if (value instanceof BsonRegularExpression && ((BsonRegularExpression) value).getOptions().isEmpty()) {
            return new QueryCondition(key, "$regex", ((BsonRegularExpression) value).getPattern());
        }
        return new QueryCondition(key, "$eq", display(value));
    }

    static QueryCondition ofText(String key, Object search) {
        // "$search" is not in OPERATORS, so the combo shows the first label, but toEntry's default
        // branch still builds {"$search": value} until the user picks another operator.
        return new QueryCondition(key, "$search", String.valueOf(search));
    }

    private static int indexOf(String operator) {
        for (int i = 0; i < OPERATORS.length; i++) {
            if (OPERATORS[i].equals(operator)) return i;
        }
        return -1;
    }

    /** Strings that read back as themselves are shown without quotes. */
    static String display(Object value) {
        // A string is shown bare only if formatValue turns it into exactly its quoted form, so
        // reading it back gives the same string; every other value is shown as JSON.
        if (value instanceof String && QueryBuilder.formatValue((String) value).equals(TextConverter.quote((String) value))) {
            return (String) value;
        }
        return JSON.toDisplayString(value);
    }

    /** The value typed, as the MongoDB value it stands for. */
    static Object parseValue(String text) {
        // The text goes through formatValue first, so plain words become strings before parsing.
        return DocumentConverter.toValue(new Content().parseValue(QueryBuilder.formatValue(text)));
    }

    public String getField() {
        return field;
    }

    public String getOperator() {
        return operator;
    }

    public String getValue() {
        return value;
    }

    @Override
    public Object toEntry() {
        // A null entry leaves this incomplete row out of the group's document.
        if (field == null || field.isBlank()) return null;
        switch (operator) {
            case "$eq":
                return new Document(field, parseValue(value));
            case "$in":
            case "$nin":
                // A bare list is wrapped, so "1, 2" becomes "[1, 2]"; a failed parse drops the
                // row.
                String list = value.trim().startsWith("[") ? value : "[" + value + "]";
                try {
                    return new Document(field, new Document(operator, DocumentConverter.toValue(new Content().parseValue(list))));
                } catch (JsonParseException2 e) {
                    return null;
                }
            case "$regex":
                // The pattern is stored as the raw typed string, without parsing.
                return new Document(field, new Document("$regex", value));
            case "custom":
                try {
                    return new Document(field, DocumentConverter.toDocument(new Content().parse(value, true)));
                } catch (JsonParseException2 e) {
                    return null;
                }
            default:
                // This branch covers the comparison operators and "$exists", and also any operator
                // outside the list, such as "$search".
                return new Document(field, new Document(operator, parseValue(value)));
        }
    }

    @Override
    void createControls(BuilderPanel owner, Composite row) {
        super.createControls(owner, row);
        label = new Label(row, SWT.NONE);
        // The label width comes from the surrounding builder; when no builder is found, 0 is
        // returned and the default width is used.
        label.setLayoutData(GridDataBuilder.create().setHint(FieldSelection.of(row).getLabelWidth() > 0 ? FieldSelection.of(row).getLabelWidth() : SWT.DEFAULT, SWT.DEFAULT).build());
        Combo fieldCombo = fieldCombo(row, field);
        fieldCombo.addModifyListener(e -> {
            field = fieldCombo.getText();
            owner.changed();
        });
        removeButton(row);
        // operator and value on a second line, under the field
        Composite line = new Composite(row, SWT.NONE);
        line.setLayout(GridLayoutFactory.create().setNumColumns(2).setMarginSize(0, 0).build());
        line.setLayoutData(GridDataBuilder.create().setAlignment(SWT.FILL, SWT.CENTER).setGrab(true, false).setSpan(3, 1).build());
        // An unknown operator shows index 0 ("equals"), but the field keeps its value until the
        // user makes a selection.
        Combo operatorCombo = choice(line, LABELS, Math.max(0, indexOf(operator)));
        Text valueText = text(line, value);
        operatorCombo.addListener(SWT.Selection, e -> {
            // The selection index maps to the operator through the parallel arrays.
            operator = OPERATORS[operatorCombo.getSelectionIndex()];
            owner.changed();
        });
        valueText.addModifyListener(e -> {
            value = valueText.getText();
            owner.changed();
        });
    }
}
