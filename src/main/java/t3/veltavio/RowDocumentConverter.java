package t3.veltavio;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.bson.Document;

import t3.utils.export.exceptions.EmptyRowException;
import t3.utils.export.exceptions.ExportException;
import t3.utils.export.exceptions.SkipRowException;
import t3.utils.json.DocumentConverter;
import t3.veltavio.column.ColumnValue;
import t3.veltavio.dialect.InstantConverter;
import utils.document.DocumentRoot;

/**
 * Turns a row into a document by a row mapping: each mapped column's value is converted to the
 * field's type and put at the field's path. NULL values are left out.
 */
public class RowDocumentConverter {

    private final InstantConverter converter;

    public RowDocumentConverter(InstantConverter converter) {
        this.converter = converter;
    }

    public DocumentRoot toDocument(List<ColumnValue> row, RowMapping mapping, List<String> columnNames) throws ExportException {
        return DocumentConverter.fromDocument(toBson(row, mapping, columnNames));
    }

    /**
     * The row as a driver document. A value that the field's type does not take makes the row
     * skipped; a row that gives no field is an empty row.
     */
    public Document toBson(List<ColumnValue> row, RowMapping mapping, List<String> columnNames) throws ExportException {
        Document document = new Document();
        for (RowMapping.Entry entry : mapping.getEntries()) {
            int index = columnNames.indexOf(entry.column());
            if (index < 0) {
                throw new ExportException("The row has no column " + entry.column());
            }
            ColumnValue value = row.get(index);
            if (value.value() == null) {
                continue;
            }
            try {
                put(document, entry.field(), convert(ValueConverter.forType(entry.type()), value));
            } catch (UnsupportedConversionException e) {
                throw new SkipRowException("Column " + entry.column() + " (" + value.value() + ") cannot be stored as " + entry.type(), e);
            }
        }
        if (document.isEmpty()) {
            throw new EmptyRowException("The row gave no field");
        }
        return document;
    }

    public Object convert(ValueConverter target, ColumnValue cv) {
        Object v = cv.value();
        if (v instanceof Date) {
            Date date = converter == null ? (Date) v : converter.toInstant(cv).map(Date::from).orElse((Date) v);
            return target.fromDate(new Date(date.getTime()));
        }
        if (v instanceof String) return target.fromString((String) v);
        if (v instanceof Boolean) return target.fromBoolean((Boolean) v);
        if (v instanceof byte[]) return target.fromBytes((byte[]) v);
        if (v instanceof Double) return target.fromDouble((Double) v);
        if (v instanceof Integer) return target.fromInteger((Integer) v);
        if (v instanceof Long) return target.fromLong((Long) v);
        if (v instanceof BigDecimal) return target.fromDecimal((BigDecimal) v);
        return target.fromString(v.toString());
    }

    /** Puts the value at a dotted path, making the embedded documents on the way. */
    static void put(Document document, String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            document.put(path, value);
            return;
        }
        Object child = document.get(path.substring(0, dot));
        if (!(child instanceof Document)) {
            child = new Document();
            document.put(path.substring(0, dot), child);
        }
        put((Document) child, path.substring(dot + 1), value);
    }
}
