package t3.utils.export.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.export.options.ErrorHandling;
import t3.utils.export.sqlimport.ColumnMapping;
import t3.veltavio.RowDocumentConverter;
import t3.veltavio.column.ColumnSource;
import t3.veltavio.column.ColumnValue;
import utils.document.ArrayMode;
import utils.document.FieldType;

/** How a SQL import makes a row into a document: numbered fields, dotted names and values that do not convert. */
class ImportUnitTest {

    private static final List<String> NAMES = List.of("tags.0", "tags.1", "tags.2", "count");
    private static final List<ColumnMapping> MAPPINGS = List.of(new ColumnMapping("tags.0", "text", "tags.0", FieldType.STRING),
            new ColumnMapping("tags.1", "text", "tags.1", FieldType.STRING), new ColumnMapping("tags.2", "text", "tags.2", FieldType.STRING),
            new ColumnMapping("count", "text", "count", FieldType.NUMBER_INT));

    private static Document convert(ImportUnit.Options options, Object... values) {
        // All cells share one text column source; only their values differ, and names and mappings
        // come from NAMES and MAPPINGS by position.
        List<ColumnValue> row = Arrays.stream(values).map(v -> new ColumnValue(new ColumnSource("c", "text", Types.VARCHAR), v)).toList();
        return ImportUnit.toDocument(row, NAMES, MAPPINGS, options, new RowDocumentConverter(null));
    }

    @Test
    void numberedFieldsBecomeArraysWithOrWithoutTheirEmptyCells() {
        ImportUnit.Options options = new ImportUnit().getOptions();
        // With default options the NULL tags.1 is left out, so its array slot stays null, and "2"
        // is converted to the int 2.
        assertEquals(new Document("tags", Arrays.asList("a", null, "c")).append("count", 2), convert(options, "a", null, "c", "2"),
                "positions are kept; the NULL is left out, so its element stays empty");
        options.setArrayMode(ArrayMode.SQUASH);
        // SQUASH drops the gap, so [a, null, c] becomes [a, c].
        assertEquals(new Document("tags", List.of("a", "c")).append("count", 2), convert(options, "a", null, "c", "2"));
        options.setEmbeddedDocsEnabled(false);
        // The NULL tags.1 is still left out, so only tags.0, tags.2 and count appear.
        assertEquals(new Document("tags.0", "a").append("tags.2", "c").append("count", 2), convert(options, "a", null, "c", "2"),
                "without embedded documents the dotted names stay as they are");
    }

    @Test
    void aValueThatDoesNotConvertSkipsTheRowTheFieldOrTheImport() {
        ImportUnit.Options options = new ImportUnit().getOptions();
        assertNull(convert(options, "a", "b", "c", "many"));
        options.setErrorHandling(ErrorHandling.SKIP_FIELD);
        // SKIP_FIELD keeps the row and drops only count.
        assertEquals(new Document("tags", List.of("a", "b", "c")), convert(options, "a", "b", "c", "many"));
        options.setErrorHandling(ErrorHandling.ABORT);
        // ABORT stops the conversion with an IllegalStateException.
        assertThrows(IllegalStateException.class, () -> convert(options, "a", "b", "c", "many"));
    }
}
