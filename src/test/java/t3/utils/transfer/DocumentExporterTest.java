/*
 * Checks DocumentExporter's text output on fixed documents. It covers how each JSON flavour of
 * ExportFormat writes an ObjectId, a long, a date and a nested document, and how a chosen field
 * list prunes and orders output. It also checks how SQL INSERT and CSV rows escape values and how
 * PathUtils fills or removes ${...} placeholders in export paths.
 */
package t3.utils.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import app.utils.export.ExportFormat;
import t3.utils.transfer.model.TransferSettings;

class DocumentExporterTest {

    /**
     * A fixed id and the epoch date keep every expected string exact.
     */
    private static final ObjectId ID = new ObjectId("5f1d7a3e2b4c8a0012345678");
    /**
     * n is a Long, so each format's long notation shows, and address gives a nested document for
     * indentation and dotted field paths.
     */
    private static final Document DOC = new Document("_id", ID).append("n", 5L).append("at", new Date(0))
            .append("address", new Document("city", "Oslo").append("zip", "0150"));

    @Test
    void eachJsonFormatWritesItsOwnFlavour() {
        String single = DocumentExporter.toJson(DOC, ExportFormat.JSON_MONGO_SHELL_SINGLELINE);
        // The single-line shell flavour wraps the id in double quotes and writes no newline.
        assertTrue(single.contains("ObjectId(\"5f1d7a3e2b4c8a0012345678\")") && !single.contains("\n"), single);
        String mongosh = DocumentExporter.toJson(DOC, ExportFormat.JSON_MONGOSH);
        // mongosh uses single quotes and writes the date as ISODate and the long as Long; Date(0)
        // is the epoch, 1970-01-01 UTC.
        assertTrue(mongosh.contains("ObjectId('5f1d") && mongosh.contains("ISODate('1970-01-01T00:00:00Z')") && mongosh.contains("Long('5')"), mongosh);
        assertTrue(DocumentExporter.toJson(DOC, ExportFormat.JSON_MONGO_SHELL).contains("NumberLong("));
        String export = DocumentExporter.toJson(DOC, ExportFormat.JSON_MONGOEXPORT);
        // The mongoexport flavour keeps $oid but writes the long as a plain number on one line,
        // while the strict flavour below wraps it in $numberLong.
        assertTrue(export.contains("{\"$oid\": \"5f1d") && export.contains("\"n\": 5,") && !export.contains("\n"), export);
        assertTrue(DocumentExporter.toJson(DOC, ExportFormat.JSON_MONGOEXPORT_STRICT).contains("{\"$numberLong\": \"5\"}"));
        assertTrue(DocumentExporter.toJson(DOC, ExportFormat.JSON_SIMPLE_MULTILINE).contains("\n  \"address\": {"));
        // The pure flavour drops every $ wrapper: the id becomes its hex string and the date an
        // ISO string.
        String pure = DocumentExporter.toJson(DOC, ExportFormat.JSON_PURE_MULTILINE);
        assertTrue(pure.contains("\"_id\": \"5f1d7a3e2b4c8a0012345678\"") && pure.contains("\"at\": \"1970-01-01T00:00:00Z\"")
                && pure.contains("\"n\": 5"), pure);
        assertFalse(pure.contains("$"));
    }

    @Test
    void chosenFieldsKeepTheirOrderAndNestingAndSqlInsertsTheDocuments() throws Exception {
        TransferSettings settings = new TransferSettings();
        // The list's order, not the document's, sets the output order, so address comes before n;
        // a dotted path keeps only that leaf inside its parent, and the absent field missing is
        // omitted.
        settings.fields = List.of("address.city", "n", "missing");
        settings.sqlTable = "people";
        StringWriter json = new StringWriter();
        DocumentExporter.write(List.of(DOC).iterator(), new TransferRequest(ExportFormat.JSON_MONGOEXPORT, settings, null), json, n -> { });
        assertEquals("{\"address\": {\"city\": \"Oslo\"}, \"n\": 5}\n", json.toString());

        settings.fields = List.of();
        // The row covers each SQL value case: a single quote doubled in O''Hara, a boolean as
        // TRUE, a null as NULL, and a list written as quoted JSON text.
        Document row = new Document("name", "O'Hara").append("ok", true).append("gone", null).append("tags", List.of("a", "b"));
        assertEquals("INSERT INTO \"people\" (\"name\", \"ok\", \"gone\", \"tags\") VALUES ('O''Hara', TRUE, NULL, '[\"a\", \"b\"]');",
                DocumentExporter.toSql(row, "people"));
    }

    @Test
    void csvWritesHeaderNestedPathsNullsQuotesAndEscapes() throws Exception {
        TransferSettings settings = new TransferSettings();
        settings.fields = List.of("address.city", "note", "none");
        settings.recordSeparator = "\n";
        Document doc = new Document("address", new Document("city", "Oslo, Norway")).append("note", "two\nlines");
        StringBuilder csv = new StringBuilder();
        // writeCsv returns the number of documents written, here 1.
        assertEquals(1, DocumentExporter.writeCsv(List.of(doc).iterator(), settings, csv, n -> { }));
        // By default, the comma in the city forces quotes, the newline in note becomes a backslash
        // followed by n instead of being quoted, and the absent field none is left empty.
        assertEquals("address.city,note,none\n\"Oslo, Norway\",two\\nlines,\n", csv.toString());

        // With these off, absent values print as null, and with no quote character a delimiter
        // inside a value is escaped with a backslash instead.
        settings.leaveNullsEmpty = false;
        settings.escapeControlChars = false;
        settings.quote = null;
        settings.delimiter = ';';
        // The header is written again, since each call writes its own.
        csv.setLength(0);
        DocumentExporter.writeCsv(List.of(new Document("note", "a;b")).iterator(), settings, csv, n -> { });
        assertEquals("address.city;note;none\nnull;a\\;b;null\n", csv.toString());
    }

    @Test
    void placeholdersInPathsAreFilledAndAPartGetsItsOwnFile() {
        // ${exportsource} resolves to nothing here, while date, time and datetime become
        // dash-separated digit groups, four-two-two for the date and two-two-two for the time, as
        // the pattern requires.
        String path = PathUtils.resolvePlaceholders("/out/${exportsource}x_${date}_${time}_${datetime}.json");
        assertTrue(Pattern.matches("/out/x_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.json", path), path);
        // A suffix with no placeholder is appended to the source path; one holding ${exportsource}
        // gets the path's last name put in its place and is placed in the same folder.
        assertEquals("/out/shop.orders.json", PathUtils.applyExportSource(Path.of("/out/shop"), ".orders.json"));
        assertEquals("/out/orders-shop.json", PathUtils.applyExportSource(Path.of("/out/shop"), "orders-${exportsource}.json"));
        // Each ${...} is removed and the literal text around it is kept.
        assertEquals("a_b", PathUtils.stripPlaceholders("a_${time}b${exportsource}"));
    }
}
