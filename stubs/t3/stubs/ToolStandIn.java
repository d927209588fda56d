/*
 * Stand-in for MongoDB's dump and restore tools (mongodump, mongorestore), which no Debian package
 * serves: a plain program that reads the options the program passes (--uri, --db, --collection,
 * --out, --archive, --dir, --drop), does the work through the MongoDB driver and writes log lines
 * in the tools' form, which the program's LogPatterns read.
 *   mongodump:    writes each collection's documents as BSON to OUT/DB/COLLECTION.bson; with
 *                 --archive one file holds them all (each collection as its name, its document
 *                 count and its documents; a stand-in layout, not the real tool's archive format).
 *   mongorestore: inserts the documents of DIR/COLLECTION.bson into DB.COLLECTION (a document
 *                 whose _id is taken counts as a failure); --drop drops each collection first.
 * Usage: ToolStandIn mongodump|mongorestore --name=value ...
 */
package t3.stubs;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.bson.BsonBinaryReader;
import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;

import com.mongodb.MongoBulkWriteException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.InsertManyOptions;

public class ToolStandIn {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public static void main(String[] args) {
        Map<String, String> options = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String arg = args[i].replaceFirst("^--", "");
            int eq = arg.indexOf('=');
            options.put(eq < 0 ? arg : arg.substring(0, eq), eq < 0 ? "" : arg.substring(eq + 1));
        }
        try (MongoClient client = MongoClients.create(options.getOrDefault("uri", "mongodb://127.0.0.1:27017"))) {
            log("connected to: " + options.getOrDefault("uri", "mongodb://127.0.0.1:27017").replaceAll("//[^@/]*@", "//"));
            // Here --db is always required, unlike the real mongodump and mongorestore, which work
            // on every database when it is left out.
            MongoDatabase db = client.getDatabase(require(options, "db"));
            if ("mongodump".equals(args.length > 0 ? args[0] : "")) {
                dump(db, options);
            } else if ("mongorestore".equals(args.length > 0 ? args[0] : "")) {
                restore(db, options);
            } else {
                throw new IllegalArgumentException("unknown tool " + (args.length > 0 ? args[0] : "(none)"));
            }
        } catch (Exception e) {
            log("Failed: " + e.getMessage());
            System.exit(1);
        }
    }

    private static String require(Map<String, String> options, String name) {
        String value = options.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("the option --" + name + " is missing");
        }
        return value;
    }

    private static void log(String line) {
        System.out.println(ZonedDateTime.now().format(TIME) + "\t" + line);
        System.out.flush();
    }

    private static String bar(long done, long total) {
        int filled = total == 0 ? 24 : (int) (24 * done / total);
        return "[" + "#".repeat(filled) + ".".repeat(24 - filled) + "]";
    }

    private static void dump(MongoDatabase db, Map<String, String> options) throws IOException {
        List<String> names = options.containsKey("collection") ? List.of(options.get("collection"))
                : db.listCollectionNames().into(new ArrayList<>()).stream().filter(n -> !n.startsWith("system.")).sorted().toList();
        String archive = options.get("archive");
        DataOutputStream archiveOut = archive == null ? null : new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(Path.of(archive))));
        try {
            for (String name : names) {
                MongoCollection<RawBsonDocument> collection = db.getCollection(name, RawBsonDocument.class);
                long total = collection.countDocuments();
                // Only the .bson file of documents is written, unlike the real mongodump, which
                // also writes a .metadata.json file holding each collection's options and indexes.
                Path file = archive == null ? Path.of(require(options, "out"), db.getName(), name + ".bson") : Path.of(archive);
                log("writing " + db.getName() + "." + name + " to " + file);
                OutputStream out = archiveOut;
                if (archiveOut == null) {
                    Files.createDirectories(file.getParent());
                    out = new BufferedOutputStream(Files.newOutputStream(file));
                } else {
                    archiveOut.writeUTF(name);
                    archiveOut.writeLong(total);
                }
                long done = 0;
                try (MongoCursor<RawBsonDocument> cursor = collection.find().iterator()) {
                    while (cursor.hasNext()) {
                        ByteBuffer bytes = cursor.next().getByteBuffer().asNIO();
                        byte[] data = new byte[bytes.remaining()];
                        bytes.get(data);
                        out.write(data);
                        if (++done % 1000 == 0) {
                            log(bar(done, total) + "  " + db.getName() + "." + name + "  " + done + "/" + total + "  (" + String.format("%.1f", 100.0 * done / total) + "%)");
                        }
                    }
                }
                if (archiveOut == null) {
                    out.close();
                }
                log(bar(done, total) + "  " + db.getName() + "." + name + "  " + done + "/" + total + "  (100.0%)");
                log("done dumping " + db.getName() + "." + name + " (" + done + " document" + (done == 1 ? "" : "s") + ")");
            }
        } finally {
            if (archiveOut != null) {
                archiveOut.close();
            }
        }
    }

    private static void restore(MongoDatabase db, Map<String, String> options) throws IOException {
        Path dir = Path.of(require(options, "dir"));
        List<Path> files;
        try (Stream<Path> list = Files.list(dir)) {
            files = list.filter(f -> f.getFileName().toString().endsWith(".bson")).sorted().toList();
        }
        long restored = 0;
        long failed = 0;
        for (Path file : files) {
            // Only the documents are inserted; no indexes or collection options are restored,
            // unlike the real mongorestore, which rebuilds them from the .metadata.json files.
            String name = file.getFileName().toString().replaceFirst("\\.bson$", "");
            String ns = db.getName() + "." + name;
            log("restoring " + ns + " from " + file);
            MongoCollection<Document> collection = db.getCollection(name);
            if (options.containsKey("drop")) {
                collection.drop();
            }
            byte[] data = Files.readAllBytes(file);
            List<Document> documents = new ArrayList<>();
            ByteBuffer buffer = ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            for (int pos = 0; pos < data.length; pos += buffer.getInt(pos)) {
                try (BsonBinaryReader reader = new BsonBinaryReader(ByteBuffer.wrap(data, pos, buffer.getInt(pos)).slice())) {
                    documents.add(new DocumentCodec().decode(reader, DecoderContext.builder().build()));
                }
            }
            long failures = 0;
            if (!documents.isEmpty()) {
                try {
                    collection.insertMany(documents, new InsertManyOptions().ordered(false));
                } catch (MongoBulkWriteException e) {
                    failures = e.getWriteErrors().size();
                }
            }
            log(bar(1, 1) + "  " + ns + "  " + size(data.length) + "/" + size(data.length) + "  (100.0%)");
            log("finished restoring " + ns + " (" + (documents.size() - failures) + " documents, " + failures + " failures)");
            restored += documents.size() - failures;
            failed += failures;
        }
        log(restored + " document(s) restored successfully. " + failed + " document(s) failed to restore.");
    }

    private static String size(long bytes) {
        return bytes < 1024 ? bytes + "B" : String.format("%.1fKB", bytes / 1024.0);
    }
}
