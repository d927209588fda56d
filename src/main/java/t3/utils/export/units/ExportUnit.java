/*
 * Holds the choices for one export and runs it. The constructor copies a query source's filter,
 * projection and sort into TransferSettings and derives a default target from the source and
 * format. getTargetStatus checks that the choices fit together. run passes BSON formats to the
 * mongodump tool through dump; for other formats it goes through each collection and either copies
 * its documents into a collection or writes them with DocumentExporter to a file or to clipboard
 * text. setFormat resets the target, so a target set before the format is replaced.
 */
package t3.utils.export.units;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import app.utils.export.CollectionExportTarget;
import app.utils.export.CopyMode;
import app.utils.export.CopyOperation;
import app.utils.export.DocumentCopyMode;
import app.utils.export.ExportFormat;
import app.utils.export.ExportSettings;
import t3.tools.ToolCommand;
import t3.tools.ToolOption;
import t3.utils.connman.Connection;
import t3.utils.export.c.ConnectionInfo;
import t3.utils.export.c.ConnectionType;
import t3.utils.export.settings.ExportItem;
import t3.utils.export.sources.CompositeConnectionInfo;
import t3.utils.export.sources.MultiConnectionInfo;
import t3.utils.transfer.DocumentExporter;
import t3.utils.transfer.PathUtils;
import t3.utils.transfer.ProcessOperation;
import t3.utils.transfer.ToolOutputOperation;
import t3.utils.transfer.model.TransferSettings;
import t3.utils.tree.Operation;

/**
 * One export: a source (a collection, a query's result or a database), the format, the fields and
 * the target (a file, a folder for a dump, a collection, or the clipboard). Paths may hold the
 * placeholders of {@link t3.utils.transfer.PlaceholderKey}, filled when the export runs.
 */
public class ExportUnit {

    private final Connection connection;
    private final ConnectionInfo info;
    private final ExportSettings defaults;
    /**
     * Shared by every collection of a run; run overwrites sqlTable for each collection.
     */
    private final TransferSettings settings = new TransferSettings();
    private ExportFormat format = ExportFormat.JSON_MONGOSH;
    /**
     * A path for file and dump formats, or "database.collection" for the COLLECTION format.
     */
    private String target;
    private boolean clipboard;
    private DocumentCopyMode documentCopyMode = DocumentCopyMode.OVERWRITE_EXISTING;
    private ExportItem sameTargetAs;

    public ExportUnit(Connection connection, ConnectionInfo info, ExportSettings defaults) {
        this.connection = connection;
        this.info = info;
        this.defaults = defaults;
        settings.noCursorTimeout = defaults.disableCursorTimeout;
        if (info instanceof CompositeConnectionInfo query) {
            settings.filter = query.getFilter();
            settings.projection = query.getProjection();
            settings.sort = query.getSort();
        }
        // Runs last because defaultTarget reads info and format, which must be set first.
        target = defaultTarget();
    }

    public static ExportUnit forCollection(Connection connection, String database, String collection, ExportSettings defaults) {
        return new ExportUnit(connection, new ConnectionInfo(ConnectionType.MONGODB, connection.getSettingsId(), database, collection), defaults);
    }

    public static ExportUnit forQuery(Connection connection, String database, String collection, String filter, String projection,
            String sort, ExportSettings defaults) {
        return new ExportUnit(connection,
                new CompositeConnectionInfo(connection.getSettingsId(), database, collection, filter, projection, sort), defaults);
    }

    public static ExportUnit forDatabase(Connection connection, String database, ExportSettings defaults) {
        // The collections are listed once, when the unit is made, so a collection created later is
        // not exported.
        List<String> collections = connection.getDatabase(database).listCollectionNames().into(new ArrayList<>());
        collections.removeIf(name -> name.startsWith("system."));
        // Names starting with "system." are dropped. A null comparator sorts by natural String
        // order, which puts "B" before "a".
        collections.sort(null);
        return new ExportUnit(connection, new MultiConnectionInfo(connection.getSettingsId(), database, collections), defaults);
    }

    public ConnectionInfo getConnectionInfo() {
        return info;
    }

    public Connection getConnection() {
        return connection;
    }

    /** What the unit's format does, e.g. "Export to CSV". */
    public ExportFormat getDescriptor() {
        // Returns the same value as getFormat.
        return format;
    }

    public ExportFormat getFormat() {
        return format;
    }

    /** Another format; the target goes back to the format's default. */
    public void setFormat(ExportFormat format) {
        this.format = format;
        this.target = defaultTarget();
    }

    public TransferSettings getSettings() {
        return settings;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public boolean isClipboard() {
        return clipboard;
    }

    public void setClipboard(boolean clipboard) {
        this.clipboard = clipboard;
    }

    public DocumentCopyMode getDocumentCopyMode() {
        return documentCopyMode;
    }

    public void setDocumentCopyMode(DocumentCopyMode documentCopyMode) {
        this.documentCopyMode = documentCopyMode;
    }

    /** Another unit that writes the same target (its status then stands for this one's); null for none. */
    public void setSameTargetAs(ExportItem other) {
        this.sameTargetAs = other;
    }

    /** The source's connection is closed. */
    public boolean isStale() {
        return !connection.isConnected();
    }

    public boolean isConfigured() {
        return getTargetStatus().isValid();
    }

    /** The collections the unit reads: those of a database, else its one collection. */
    public List<String> getCollections() {
        // A collection or query source gives a one-element list of its collection.
        return info instanceof MultiConnectionInfo multi ? multi.getCollections() : List.of(info.secondLevel());
    }

    /** Whether the format writes text (that can go to a file or to the clipboard). */
    public boolean writesText() {
        // Only BSON dumps, COLLECTION copies and SQL_LIVE_TABLE produce no text.
        return !format.isBson && format != ExportFormat.COLLECTION && format != ExportFormat.SQL_LIVE_TABLE;
    }

    public TargetStatus getTargetStatus() {
        // The order of these checks matters. With CSV and the clipboard set, the target is valid
        // even when the target text is blank. With a BSON format and the clipboard set, writesText
        // is false, so the path checks still apply.
        if (sameTargetAs != null) {
            return TargetStatus.delegatedTo(sameTargetAs);
        }
        if (format.isBson && info instanceof CompositeConnectionInfo) {
            return TargetStatus.invalid("A dump holds whole collections, not a query's result");
        }
        if (format == ExportFormat.SQL_LIVE_TABLE) {
            return TargetStatus.valid("The SQL export of " + info.getPath());
        }
        if (clipboard && writesText()) {
            return TargetStatus.valid("Clipboard");
        }
        if (target == null || target.isBlank()) {
            return TargetStatus.invalid("No target is set");
        }
        if (format == ExportFormat.COLLECTION) {
            // "sales.orders" is valid. ".orders" (dot at 0), "sales." (dot last) and "sales" (no
            // dot, -1) are all refused. "a.b.c" splits at the first dot into database "a" and
            // collection "b.c".
            int dot = target.indexOf('.');
            return dot <= 0 || dot == target.length() - 1 ? TargetStatus.invalid("The target collection must be given as database.collection")
                    : TargetStatus.valid(toCollectionTarget());
        }
        try {
            // Path.of throws InvalidPathException for text the file system cannot take, and a
            // relative path is refused.
            Path path = Path.of(target);
            return path.isAbsolute() ? TargetStatus.valid(path) : TargetStatus.invalid("The target path must be absolute");
        } catch (InvalidPathException e) {
            return TargetStatus.invalid("The target path is not valid: " + e.getMessage());
        }
    }

    private CollectionExportTarget toCollectionTarget() {
        int dot = target.indexOf('.');
        return CollectionExportTarget.create(connection, target.substring(0, dot), target.substring(dot + 1));
    }

    /** The file name extension of the format's files ("" for a dump folder). */
    public static String extension(ExportFormat format) {
        switch (format) {
        case CSV:
            return ".csv";
        case SQL:
            return ".sql";
        case BSON_ARCHIVE:
            return ".archive";
        case BSON_FOLDER:
            return "";
        // Every format not listed, the JSON ones included, gets ".json".
        default:
            return ".json";
        }
    }

    private String defaultTarget() {
        // A collection source gives "sales.orders" and a database source gives "sales". The
        // COLLECTION format then gives "sales.orders_copy", but for a database it gives
        // "sales_copy", which fails the dot check until it is changed.
        String source = info.secondLevel() == null ? info.firstLevel() : info.firstLevel() + "." + info.secondLevel();
        if (format == ExportFormat.COLLECTION) {
            return source + "_copy";
        }
        // A database gets no extension, because fileOf names each of its collections' files.
        return defaults.newTargetPath(source, info instanceof MultiConnectionInfo ? "" : extension(format)).toString();
    }

    /** The file a collection of the unit is written to; a database's collections each get a file beside its base path. */
    Path fileOf(String collection) {
        // Placeholders are resolved here, when run asks for the file, not when the target is
        // checked. For a database, the suffix is "." plus the collection plus the extension, for
        // example ".orders.csv".
        Path base = PathUtils.resolvePath(Path.of(target));
        return info instanceof MultiConnectionInfo ? Path.of(PathUtils.applyExportSource(base, "." + collection + extension(format))) : base;
    }

    /** The field names of a sample of the source's documents, embedded fields as dotted paths. */
    public List<String> sampleFieldNames(int sampleSize) {
        List<Document> sample = new ArrayList<>();
        for (String collection : getCollections()) {
            TransferSettings query = new TransferSettings();
            query.filter = settings.filter;
            query.projection = settings.projection;
            // The limit applies per collection, so a database with 3 collections and a sample size
            // of 100 yields up to 300 documents. Sort and skip are not copied.
            query.limit = sampleSize;
            DocumentExporter.open(collection(collection), query).forEachRemaining(sample::add);
        }
        return DocumentExporter.fieldNames(sample);
    }

    private MongoCollection<Document> collection(String name) {
        return connection.getDatabase(info.firstLevel()).getCollection(name);
    }

    /**
     * Runs the export, reporting to the operation (a child operation per collection of a
     * database); returns the text for the clipboard when that is the target, else null.
     */
    public String run(Operation operation) throws Exception {
        if (format.isBson) {
            dump(operation);
            // A dump returns null even when the clipboard is set.
            return null;
        }
        StringBuilder text = new StringBuilder();
        boolean multi = info instanceof MultiConnectionInfo;
        for (String collection : getCollections()) {
            // A database gets one child operation per collection, finished at the end of each loop
            // pass. A single source reports to the given operation and leaves finishing it to the
            // caller.
            Operation part = multi ? operation.addChild(collection) : operation;
            MongoCollection<Document> source = collection(collection);
            Document filter = settings.filterDocument();
            // Subtracting skip is floored at zero, and a limit of 0 or less means no limit. For
            // example, 250 matches with skip 300 give 0, and 250 with limit 100 give a total of
            // 100.
            long count = Math.max(0, source.countDocuments(filter) - settings.skip);
            long total = settings.limit > 0 ? Math.min(settings.limit, count) : count;
            if (format == ExportFormat.COLLECTION) {
                CollectionExportTarget to = toCollectionTarget();
                MongoDatabase targetDb = connection.getDatabase(to.getDatabaseName());
                // A database's collections keep their own names in the target database; only a
                // single source uses the target's collection name.
                String name = multi ? collection : to.getCollectionName();
                CopyOperation.copy(connection.getDatabase(info.firstLevel()), collection, settings, targetDb, name,
                        CopyMode.APPEND, documentCopyMode, false, false, part);
            } else {
                settings.sqlTable = collection;
                // With the clipboard set no file is prepared; a non-null return from export is
                // then taken as the text.
                Path file = clipboard ? null : PathUtils.prepareExportPath(fileOf(collection));
                String written = DocumentExporter.export(source, format, settings, file, n -> {
                    // Progress is reported every 100 documents and at the last one, so a total of
                    // 250 reports at 100, 200 and 250.
                    if (n % 100 == 0 || n == total) {
                        part.setProgress(n, total);
                        part.setStatus(String.format("%,d of %,d documents", n, total));
                    }
                });
                if (written != null) {
                    // The texts of several collections are joined with no separator.
                    text.append(written);
                } else {
                    part.setLocation(file);
                    part.addMessage("Written to " + file);
                }
            }
            if (multi) {
                part.finish();
            }
        }
        // Text is returned only for the clipboard with a text format, and null otherwise.
        return clipboard && writesText() ? text.toString() : null;
    }

    /** Runs the dump tool on the unit's collections (the setting tools.mongodump names it). */
    private void dump(Operation operation) {
        ToolCommand command = new ToolCommand("mongodump").option(ToolOption.URI, connection.getDetails().toUri(true))
                .option(ToolOption.DB, info.firstLevel());
        // A database source sets no collection option, so mongodump is given only the database.
        if (info.secondLevel() != null) {
            command.option(ToolOption.COLLECTION, info.secondLevel());
        }
        Path result = PathUtils.prepareExportPath(Path.of(target));
        // BSON_ARCHIVE writes one archive file; any other BSON format writes a folder through the
        // out option.
        command.option(format == ExportFormat.BSON_ARCHIVE ? ToolOption.ARCHIVE : ToolOption.OUT, result.toString()).result(result);
        Map<String, Operation> children = new LinkedHashMap<>();
        // There is one child operation per collection, keyed by the joined database and collection
        // name. The children are passed with the parent to ToolOutputOperation.
        for (String collection : getCollections()) {
            String name = ProcessOperation.joinName(info.firstLevel(), collection);
            children.put(name, operation.addChild(name));
        }
        operation.setLocation(result);
        ToolOutputOperation run = new ToolOutputOperation(command, children, operation);
        // The cancel handler is set before the tool starts, so cancelling the operation can stop
        // it.
        operation.setCancelHandler(run::cancel);
        run.run();
    }
}
