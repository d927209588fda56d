package t3.eldanex.mongodb.querybuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;
import t3.utils.widgets.TriStateCheckbox;

/**
 * The rows of a query combined by one logical operator: conditions, text searches and nested groups
 * ($or, $nor, $elemMatch). The outermost group is the query section.
 */
public class QueryGroup extends BuilderPanel {
    /**
     * Null only for the root group; getRoot, changed, getPath and the text-search button all
     * branch on it.
     */
    private final QueryGroup parentGroup;
    private final LogicalOperator operator;
    private String field;
    /**
     * The parent's row that hosts this group, linked in GroupItem.createControls right after
     * construction; stays null for the root.
     */
    private GroupItem item;

    private QueryGroup(Composite parent, QueryGroup parentGroup, LogicalOperator operator, ChangeListener listener, TriStateCheckbox toggle) {
        super(parent, listener, toggle);
        this.parentGroup = parentGroup;
        this.operator = operator;
        addButton("+ Condition", () -> addCondition(QueryCondition.create("", "$eq", ""), true, true));
        addButton("+ Either", () -> addGroup(LogicalOperator.OR, true));
        addButton("+ Neither", () -> addGroup(LogicalOperator.NOR, true));
        // Only the root offers text search, so $text rows can appear only at the top level of the
        // query.
        if (parentGroup == null) {
            addButton("+ Text search", () -> addItem(new TextCondition(QueryCondition.ofText("$text", ""), SearchType.TEXT_INDEX_SEARCH), 3, true));
        }
    }

    public static QueryGroup create(Composite parent, QueryGroup parentGroup, LogicalOperator operator, ChangeListener listener, TriStateCheckbox toggle) {
        return new QueryGroup(parent, parentGroup, operator, listener, toggle);
    }

    LogicalOperator getOperator() {
        return operator;
    }

    public QueryGroup addGroup(LogicalOperator groupOperator) {
        return addGroup(groupOperator, false);
    }

    /**
     * The group field is set only once createControls has run, so this relies on addItem building
     * the row before it returns.
     */
    private QueryGroup addGroup(LogicalOperator groupOperator, boolean notify) {
        return addItem(new GroupItem(groupOperator), 3, notify).group;
    }

    /** @param focus put the cursor into the row; @param notify report the change */
    public void addCondition(QueryCondition condition, boolean focus, boolean notify) {
        addItem(condition, 3, notify);
        // The size check avoids an index error when the condition created no controls.
        if (focus && condition.controls.size() > 0) condition.controls.get(0).setFocus();
    }

    public void addCondition(TextCondition condition, String language, boolean caseSensitive, boolean diacriticSensitive) {
        condition.setOptions(language, caseSensitive, diacriticSensitive);
        addItem(condition, 3, false);
    }

    /** The array field of an $elemMatch group. */
    public void setField(String field) {
        this.field = field;
        // The field is assigned first, so the combo's modify listener sees equal text, returns
        // early and reports no change.
        if (item != null && item.fieldCombo != null) item.fieldCombo.setText(field);
    }

    @Override
    public QueryGroup getRoot() {
        return parentGroup == null ? this : parentGroup.getRoot();
    }

    @Override
    protected void changed() {
        // Nested groups are built with a null listener, so every change is passed up until the
        // root reports it once.
        if (parentGroup != null) parentGroup.changed();
        else super.changed();
    }

    /** Where the group sits in the query, for problem messages. */
    public String getPath() {
        if (parentGroup == null) return "the query";
        // For example, a group with field tags directly under the root yields "tags." plus its
        // operator string plus " in the query".
        return (field != null ? field + "." : "") + operator.operator + " in " + parentGroup.getPath();
    }

    @Override
    protected void relabel() {
        boolean first = true;
        for (Object item : getItems()) {
            // Every row here is a QueryCondition, including TextCondition, or a GroupItem; any
            // other row type would fail this cast.
            Label label = item instanceof QueryCondition ? ((QueryCondition) item).label : ((GroupItem) item).label;
            if (label != null && !label.isDisposed()) label.setText(first ? operator.firstLabel : operator.nextLabel);
            // Cleared after every row, even one without a label, so only the first row position
            // gets firstLabel.
            first = false;
        }
    }

    /** Gives every row label the width measured by the builder, so the rows line up. */
    public void updateLabelWidth() {
        int width = FieldSelection.of(this).getLabelWidth();
        for (Object item : getItems()) {
            Label label = item instanceof QueryCondition ? ((QueryCondition) item).label : ((GroupItem) item).label;
            if (label != null && !label.isDisposed()) label.setLayoutData(GridDataBuilder.create().setHint(width, SWT.DEFAULT).build());
            // Nested groups apply the same width, so their rows line up with the outer rows.
            if (item instanceof GroupItem) ((GroupItem) item).group.updateLabelWidth();
        }
        layout(true, true);
    }

    @Override
    public Document toDocument() {
        List<Document> entries = new ArrayList<>();
        for (Object item : getItems()) {
            Object entry = ((QueryItem) item).toEntry();
            // Incomplete rows return null and empty nested groups return an empty Document; both
            // are dropped here.
            if (entry instanceof Document && !((Document) entry).isEmpty()) entries.add((Document) entry);
        }
        // An empty group yields an empty Document, which its parent then drops in turn.
        if (entries.isEmpty()) return new Document();
        switch (operator) {
            case OR:
            case NOR:
                // For example, the rows {a: 1} and {b: 2} give {operator: [{a: 1}, {b: 2}]}.
                return new Document(operator.operator, entries);
            default:
                // Every other operator first combines its entries as an implicit and.
                Document all = and(entries);
                if (operator == LogicalOperator.AND) return all;
                // An element match group without a field yields nothing rather than a document
                // with an empty key.
                if (field == null || field.isBlank()) return new Document();
                Document match = new Document("$elemMatch", all);
                // For example, field tags with the entry {x: 1} gives {tags: {$elemMatch: {x:
                // 1}}}, or {tags: {$not: {$elemMatch: {x: 1}}}} for the negated form.
                return new Document(field, operator == LogicalOperator.NOT_ELEM_MATCH ? new Document("$not", match) : match);
        }
    }

    /** One document where no key repeats, else an explicit $and. */
    private static Document and(List<Document> entries) {
        // For example, {a: 1} and {b: 2} merge to {a: 1, b: 2}, while {a: {$gt: 1}} and {a: {$lt:
        // 5}} return {$and: [...]} with the original list, because merging would overwrite the
        // first a.
        Set<String> keys = new HashSet<>();
        Document merged = new Document();
        for (Document entry : entries) {
            for (String key : entry.keySet()) {
                if (!keys.add(key)) return new Document("$and", entries);
            }
            // All keys of the entry are checked before it is merged, so a repeated key never
            // leaves a partly merged result behind.
            merged.putAll(entry);
        }
        return merged;
    }

    /** A nested group as a row of its parent; element match groups name their array field. */
    static final class GroupItem extends QueryItem {
        private final LogicalOperator groupOperator;
        QueryGroup group;
        Label label;
        /**
         * Stays null unless the group is an element match, which the modify listener and setField
         * both check.
         */
        Combo fieldCombo;

        GroupItem(LogicalOperator groupOperator) {
            this.groupOperator = groupOperator;
        }

        @Override
        void createControls(BuilderPanel owner, Composite row) {
            super.createControls(owner, row);
            label = new Label(row, SWT.NONE);
            label.setLayoutData(GridDataBuilder.create().setAlignment(SWT.BEGINNING, SWT.TOP).build());
            Composite box = new Composite(row, SWT.BORDER);
            box.setLayout(GridLayoutFactory.create().setNumColumns(2).setMarginSize(2, 2).build());
            box.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).build());
            if (groupOperator == LogicalOperator.ELEM_MATCH || groupOperator == LogicalOperator.NOT_ELEM_MATCH) {
                new Label(box, SWT.NONE).setText(groupOperator == LogicalOperator.ELEM_MATCH ? "An element of" : "No element of");
                fieldCombo = fieldCombo(box, "");
            }
            // The owner is always a QueryGroup here; no listener or toggle is passed, because
            // changes reach the root through changed().
            group = new QueryGroup(box, (QueryGroup) owner, groupOperator, null, null);
            // This back link lets setField on the nested group update this row's combo.
            group.item = this;
            group.setLayoutData(GridDataBuilder.createFill().setGrab(true, false).setSpan(2, 1).build());
            if (fieldCombo != null) {
                fieldCombo.addModifyListener(e -> {
                    // Skips text that already matches the field, for example the echo of setField.
                    if (fieldCombo.getText().equals(group.field)) return;
                    group.field = fieldCombo.getText();
                    owner.changed();
                });
            }
            removeButton(row).setLayoutData(GridDataBuilder.create().setAlignment(SWT.BEGINNING, SWT.TOP).build());
        }

        @Override
        public void enable() {
            super.enable();
            // The enabled state is passed on to the nested group, not only to this row's own
            // controls.
            group.setIncluded(true);
        }

        @Override
        public void disable() {
            super.disable();
            group.setIncluded(false);
        }

        @Override
        public Object toEntry() {
            return group.toDocument();
        }
    }
}
