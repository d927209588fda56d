/*
 * Defines an array dataset by handing its SQL and its saved form to the definition of the elements
 * dataset, while its name is the field the elements are stored under.
 */
package t3.utils.datasets;

import java.util.Map;

import t3.veltavio.statement.StatementBuilder;

/** A dataset whose rows become the elements of an array field. */
public class ArrayDatasetDefinition extends DatasetDefinition {

    private final DatasetInfo elements;

    public ArrayDatasetDefinition(DatasetInfo elements) {
        this.elements = elements;
    }

    public DatasetInfo getElements() {
        return elements;
    }

    @Override
    public String getName() {
        // This is the field name, not the table name, so it is null until the elements dataset is
        // given a field.
        return elements.getFieldName();
    }

    @Override
    public String toSql(StatementBuilder builder) {
        return elements.getDefinition().toSql(builder);
    }

    @Override
    Map<String, Object> toMap() {
        return elements.getDefinition().toMap();
    }
}
