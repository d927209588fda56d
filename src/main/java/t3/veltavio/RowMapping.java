package t3.veltavio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.veltavio.column.ColumnSource;
import utils.document.FieldType;

/** Which column goes to which document field (a dotted path for nested fields), and as which type. */
public class RowMapping {

    /** One column's target field and type. */
    public record Entry(String column, String field, FieldType type) {
    }

    private final List<Entry> entries = new ArrayList<>();

    public RowMapping add(String column, String fieldPath, FieldType type) {
        entries.add(new Entry(column, fieldPath, type));
        return this;
    }

    public List<Entry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    /** Each column to a field of its own name, with the nearest BSON type. */
    public static RowMapping of(List<ColumnSource> columns) {
        RowMapping mapping = new RowMapping();
        columns.forEach(c -> mapping.add(c.name(), c.name(), FieldTypeMapper.map(c, FieldTypeMapper.NATIVE)));
        return mapping;
    }
}
