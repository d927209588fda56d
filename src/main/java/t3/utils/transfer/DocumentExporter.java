package t3.utils.transfer;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongConsumer;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.bson.types.Binary;
import org.bson.types.ObjectId;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import app.utils.export.ExportFormat;
import t3.utils.transfer.model.TransferSettings;
import t3.utils.transfer.model.io.RecordReader;

/**
 * Writes the documents of a collection (or of a query on it) as text in one of the export
 * formats: the JSON flavours, CSV or SQL insert statements.
 */
public final class DocumentExporter {

    private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();
    private static final JsonWriterSettings SHELL_INDENTED = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true).build();
    private static final JsonWriterSettings MONGOSH = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(true)
            .objectIdConverter((v, w) -> w.writeRaw("ObjectId('" + v.toHexString() + "')"))
            .dateTimeConverter((v, w) -> w.writeRaw("ISODate('" + Instant.ofEpochMilli(v) + "')"))
            .int64Converter((v, w) -> w.writeRaw("Long('" + v + "')"))
            .decimal128Converter((v, w) -> w.writeRaw("Decimal128('" + v + "')")).build();
    private static final JsonWriterSettings RELAXED = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();
    private static final JsonWriterSettings RELAXED_INDENTED = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();
    private static final JsonWriterSettings CANONICAL = JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build();
    private static final JsonWriterSettings PURE = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true)
            .objectIdConverter((v, w) -> w.writeString(v.toHexString()))
            .dateTimeConverter((v, w) -> w.writeString(Instant.ofEpochMilli(v).toString()))
            .int64Converter((v, w) -> w.writeNumber(Long.toString(v)))
            .decimal128Converter((v, w) -> w.writeNumber(v.toString()))
            .binaryConverter((v, w) -> w.writeString(Base64.getEncoder().encodeToString(v.getData())))
            .regularExpressionConverter((v, w) -> w.writeString(v.getPattern()))
            .timestampConverter((v, w) -> w.writeNumber(Long.toString(v.getTime())))
            .symbolConverter((v, w) -> w.writeString(v))
            .javaScriptConverter((v, w) -> w.writeString(v))
            .minKeyConverter((v, w) -> w.writeNull())
            .maxKeyConverter((v, w) -> w.writeNull())
            .undefinedConverter((v, w) -> w.writeNull()).build();

    private DocumentExporter() {
    }

    /**
     * Writes the documents that the settings' query finds in the collection to the file, or
     * returns them as text when the path is null (for the clipboard). The consumer hears the
     * number of documents written so far.
     */
    public static String export(MongoCollection<Document> source, ExportFormat format, TransferSettings settings, Path output,
            LongConsumer progress) throws IOException {
        TransferRequest request = new TransferRequest(TransferType.EXPORT.toString(), format, settings, output);
        try (RecordReader reader = open(source, settings)) {
            if (!request.hasOutputPath()) {
                StringWriter text = new StringWriter();
                write(reader, request, text, progress);
                return text.toString();
            }
            try (Writer out = Files.newBufferedWriter(request.getOutputPath(), StandardCharsets.UTF_8)) {
                write(reader, request, out, progress);
            }
            return null;
        }
    }

    /** The documents the settings' query finds, read through a cursor. */
    public static RecordReader open(MongoCollection<Document> source, TransferSettings settings) {
        FindIterable<Document> find = source.find(settings.filterDocument())
                .noCursorTimeout(settings.noCursorTimeout).skip(settings.skip).limit(settings.limit);
        if (settings.projection != null && !settings.projection.isBlank()) {
            find.projection(Document.parse(settings.projection));
        }
        if (settings.sort != null && !settings.sort.isBlank()) {
            find.sort(Document.parse(settings.sort));
        }
        MongoCursor<Document> cursor = find.iterator();
        return new RecordReader() {
            @Override
            public boolean hasNext() {
                return cursor.hasNext();
            }

            @Override
            public Document next() {
                return cursor.next();
            }

            @Override
            public void close() {
                cursor.close();
            }
        };
    }

    static long write(Iterator<Document> documents, TransferRequest request, Writer out, LongConsumer progress) throws IOException {
        TransferSettings settings = request.getSettings();
        ExportFormat format = request.getFormat();
        if (format == ExportFormat.CSV) {
            return writeCsv(documents, settings, out, progress);
        }
        long count = 0;
        while (documents.hasNext()) {
            Document document = select(documents.next(), settings.fields);
            out.write(format == ExportFormat.SQL ? toSql(document, settings.sqlTable) : toJson(document, format));
            out.write("\n");
            progress.accept(++count);
        }
        return count;
    }

    /** The document in one of the JSON formats. */
    public static String toJson(Document document, ExportFormat format) {
        switch (format) {
        case JSON_MONGO_SHELL_SINGLELINE:
            return document.toJson(SHELL);
        case JSON_MONGOSH:
            return document.toJson(MONGOSH);
        case JSON_MONGO_SHELL:
            return document.toJson(SHELL_INDENTED);
        case JSON_MONGOEXPORT:
            return document.toJson(RELAXED);
        case JSON_MONGOEXPORT_STRICT:
            return document.toJson(CANONICAL);
        case JSON_SIMPLE_MULTILINE:
            return document.toJson(RELAXED_INDENTED);
        case JSON_PURE_MULTILINE:
            return document.toJson(PURE);
        default:
            throw new IllegalArgumentException(format + " is not a JSON format");
        }
    }

    /**
     * Only the named fields in their order, a dotted path into embedded documents kept in its
     * embedded document; the whole document when no field is named.
     */
    public static Document select(Document document, List<String> fields) {
        if (fields == null || fields.isEmpty()) {
            return document;
        }
        Document selected = new Document();
        for (String field : fields) {
            if (hasPath(document, field)) {
                Document parent = selected;
                String[] parts = field.split("\\.");
                for (int i = 0; i < parts.length - 1; i++) {
                    Object child = parent.get(parts[i]);
                    if (!(child instanceof Document)) {
                        child = new Document();
                        parent.put(parts[i], child);
                    }
                    parent = (Document) child;
                }
                parent.put(parts[parts.length - 1], valueAt(document, field));
            }
        }
        return selected;
    }

    private static Object valueAt(Map<String, Object> document, String path) {
        if (document.containsKey(path)) {
            return document.get(path);
        }
        int dot = path.indexOf('.');
        Object child = dot < 0 ? null : document.get(path.substring(0, dot));
        return child instanceof Map ? valueAt((Map<String, Object>) child, path.substring(dot + 1)) : null;
    }

    private static boolean hasPath(Map<String, Object> document, String path) {
        if (document.containsKey(path)) {
            return true;
        }
        int dot = path.indexOf('.');
        Object child = dot < 0 ? null : document.get(path.substring(0, dot));
        return child instanceof Map && hasPath((Map<String, Object>) child, path.substring(dot + 1));
    }

    /** An insert statement of the document's fields into the table. */
    static String toSql(Document document, String table) {
        List<String> columns = new ArrayList<>();
        List<String> values = new ArrayList<>();
        document.forEach((name, value) -> {
            columns.add("\"" + name.replace("\"", "\"\"") + "\"");
            values.add(sqlLiteral(value));
        });
        return "INSERT INTO \"" + table.replace("\"", "\"\"") + "\" (" + String.join(", ", columns) + ") VALUES ("
                + String.join(", ", values) + ");";
    }

    private static String sqlLiteral(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "TRUE" : "FALSE";
        }
        return "'" + toText(value).replace("'", "''") + "'";
    }

    /** A value as one CSV or SQL cell: embedded documents and arrays as JSON, dates as ISO instants. */
    static String toText(Object value) {
        if (value instanceof Document) {
            return ((Document) value).toJson(RELAXED);
        }
        if (value instanceof Map || value instanceof Collection) {
            return new Document("v", value).toJson(RELAXED).replaceFirst("^\\{\"v\": ", "").replaceFirst("}$", "");
        }
        if (value instanceof java.util.Date) {
            return ((java.util.Date) value).toInstant().toString();
        }
        if (value instanceof ObjectId) {
            return ((ObjectId) value).toHexString();
        }
        if (value instanceof Binary) {
            return Base64.getEncoder().encodeToString(((Binary) value).getData());
        }
        return String.valueOf(value);
    }

    /**
     * Writes the documents as CSV: a header of the field names, then a row per document. Without
     * named fields the columns are the fields of the first document.
     */
    public static long writeCsv(Iterator<Document> documents, TransferSettings settings, Appendable out, LongConsumer progress)
            throws IOException {
        CSVFormat format = CSVFormat.newFormat(settings.delimiter).withQuote(settings.quote)
                .withRecordSeparator(settings.recordSeparator).withEscape(settings.quote == null ? Character.valueOf('\\') : null);
        List<String> fields = new ArrayList<>(settings.fields);
        Document first = documents.hasNext() ? documents.next() : null;
        if (fields.isEmpty() && first != null) {
            fields.addAll(first.keySet());
        }
        long count = 0;
        CSVPrinter printer = new CSVPrinter(out, format);
        printer.printRecord(fields);
        for (Document document = first; document != null; document = documents.hasNext() ? documents.next() : null) {
            List<String> row = new ArrayList<>();
            for (String field : fields) {
                Object value = valueAt(document, field);
                String text = value == null ? (settings.leaveNullsEmpty ? "" : "null") : toText(value);
                row.add(settings.escapeControlChars ? escapeControlChars(text) : text);
            }
            printer.printRecord(row);
            progress.accept(++count);
        }
        printer.flush();
        return count;
    }

    /** Control characters written as backslash escapes, e.g. a line break as {@code \n}. */
    static String escapeControlChars(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
            case '\n' -> sb.append("\\n");
            case '\r' -> sb.append("\\r");
            case '\t' -> sb.append("\\t");
            case '\\' -> sb.append("\\\\");
            default -> sb.append(c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.toString();
    }

    /** The names of the fields of the documents, embedded documents' fields as dotted paths, in the order first met. */
    public static List<String> fieldNames(Iterable<Document> documents) {
        Set<String> names = new LinkedHashSet<>();
        documents.forEach(d -> collectNames("", d, names));
        return new ArrayList<>(names);
    }

    private static void collectNames(String prefix, Map<String, Object> document, Set<String> names) {
        document.forEach((name, value) -> {
            if (value instanceof Map && !((Map<?, ?>) value).isEmpty()) {
                collectNames(prefix + name + ".", (Map<String, Object>) value, names);
            } else {
                names.add(prefix + name);
            }
        });
    }
}
