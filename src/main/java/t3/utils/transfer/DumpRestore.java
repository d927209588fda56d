/*
 * Runs a restore as one parent operation with a child operation per .bson file of the dump folder.
 * Each child gets a handler in which CollectionResetHandler wraps an OperationRecordHandler that
 * logs into that child. The mongorestore command gets the connection's URI, the database and the
 * folder, and an ImportOperation runs it against the map of children. The work runs on a named
 * thread in this order: every handler hears onStarted, the tool runs, each child left FAILED or
 * CANCELLED is reported to its handler, and then connection.invalidate is called for the database.
 */
package t3.utils.transfer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.mongodb.client.MongoDatabase;

import app.utils.NamedThread;
import app.utils.tree.Operations;
import t3.tools.ToolCommand;
import t3.tools.ToolOption;
import t3.utils.connman.Connection;
import t3.utils.tree.Operation;
import t3.utils.transfer.record.RecordHandler;
import t3.utils.transfer.record.TransferRecord;

/**
 * Restores a dumped database (a folder of the dump tool's .bson files) into a database through the
 * restore tool (the setting tools.mongorestore names it), as an operation with a part per
 * collection. Without append each collection is emptied first; a collection whose restore fails
 * or is cancelled is dropped, so that no half of it stays.
 */
public final class DumpRestore {

    private DumpRestore() {
    }

    /** The collections of the dump folder: the names of its .bson files. */
    public static List<String> collectionsOf(Path folder) throws IOException {
        // Only direct entries whose names end in .bson count, sorted by name with the suffix cut
        // off: orders.bson gives orders, and orders.metadata.json is skipped. An empty folder
        // gives an empty list.
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.list(folder)) {
            files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".bson")).sorted()
                    .forEach(n -> names.add(n.substring(0, n.length() - ".bson".length())));
        }
        return names;
    }

    public static Operation start(Operations operations, Connection connection, String database, Path folder, boolean append)
            throws IOException {
        // The folder is listed before the operation is started, so an unreadable folder throws
        // IOException before any operation is created.
        List<String> collections = collectionsOf(folder);
        Operation operation = operations.start("Restore " + folder.getFileName() + " into " + database);
        Map<String, Operation> children = new LinkedHashMap<>();
        Map<String, RecordHandler> handlers = new LinkedHashMap<>();
        MongoDatabase target = connection.getDatabase(database);
        for (String collection : collections) {
            String name = ProcessOperation.joinName(database, collection);
            Operation child = operation.addChild(name);
            children.put(name, child);
            // Both maps use the same joined name as key, which later lets the thread find a
            // child's handler and build its record.
            handlers.put(name, new CollectionResetHandler(append, new OperationRecordHandler(child), target, collection));
        }
        ToolCommand command = new ToolCommand("mongorestore").option(ToolOption.URI, connection.getDetails().toUri(true))
                .option(ToolOption.DB, database).option(ToolOption.DIR, folder.toString());
        ImportOperation restore = new ImportOperation(command, operation, children);
        // This is set before the thread starts, so a cancel at any time reaches the running
        // restore.
        operation.setCancelHandler(restore::cancel);
        new NamedThread(() -> {
            // Every handler hears onStarted before the tool runs, so any emptying a handler does
            // is finished before restored documents arrive.
            handlers.forEach((name, handler) -> handler.onStarted(record(name)));
            restore.run();
            // Children that finished, or are still running, get no call; only failed and cancelled
            // ones are passed on.
            children.forEach((name, child) -> {
                if (child.getState() == Operation.State.FAILED) {
                    handlers.get(name).onFailed(record(name), child.getStatus());
                } else if (child.getState() == Operation.State.CANCELLED) {
                    handlers.get(name).onAborted(record(name));
                }
            });
            connection.invalidate(database);
        }, "Restore " + database).start();
        return operation;
    }

    /**
     * Splits at the first dot, so "shop.orders.v2" gives database shop and collection orders.v2. A
     * name without a dot makes substring throw.
     */
    private static TransferRecord record(String name) {
        int dot = name.indexOf('.');
        return new TransferRecord(name.substring(0, dot), name.substring(dot + 1));
    }

    /** Notes in the collection's operation what happens to it. */
    static final class OperationRecordHandler implements RecordHandler {
        final Operation operation;

        OperationRecordHandler(Operation operation) {
            this.operation = operation;
        }

        @Override
        public void onStarted(TransferRecord record) {
            operation.addMessage("Restoring into " + record);
        }

        @Override
        public void onAborted(TransferRecord record) {
            operation.addMessage("Cancelled: " + record + " was dropped");
        }

        @Override
        public void onError(TransferRecord record, Throwable error) {
            operation.fail("Restore failed", error);
        }

        @Override
        public void onFailed(TransferRecord record, String error) {
            operation.addMessage("Failed (" + error + "): " + record + " was dropped");
        }

        @Override
        public void onStatus(String collection) {
            operation.setStatus(collection);
        }
    }
}
