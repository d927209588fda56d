/*
 * Holds one map-reduce run's parameters and results. command() turns the parameter map into a
 * server mapReduce command. execute() either runs that command or, for a find-only job, reads the
 * input collection directly; either path fills the count fields. The timing fields, inProgress and
 * error are not set here. The query, sort and scope parameters and the function bodies are stored
 * as text and are parsed or wrapped when the command is built.
 */
package t3.eldanex.gui.tabs;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.Code;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoDatabase;

import t3.utils.docsview.Model;

/**
 * One run of the map-reduce screen: the parameters it was sent with, when it ran, its counts and
 * the documents it gave. A job either runs map-reduce on the server or (to sample the input of
 * map()) only finds the input documents.
 */
public class Job {

    /** Most documents of an output collection shown. */
    static final int RESULT_LIMIT = 1000;

    final Screen screen;
    final Map<String, Object> parameters;
    final boolean findOnly;
    final Model model = new Model();
    boolean inProgress;
    Instant startedAt;
    Instant finishedAt;
    long inputCount;
    long emitCount;
    long outputCount;
    Throwable error;

    Job(Screen screen, Map<String, Object> parameters, boolean findOnly) {
        this.screen = screen;
        this.parameters = parameters;
        this.findOnly = findOnly;
    }

    /** How long the job ran (so far); {@code null} before it started. */
    public Duration getDuration() {
        if (startedAt == null) {
            return null;
        }
        // While finishedAt is null, the duration runs up to now.
        return Duration.between(startedAt, finishedAt == null ? Instant.now() : finishedAt);
    }

    /** The map-reduce command of the parameters. */
    Document command() {
        // The mapReduce key holds the input collection name; find() reads the same key.
        Document command = new Document("mapReduce", parameters.get("mapReduce"));
        command.append("map", new Code((String) parameters.get("map")));
        command.append("reduce", new Code((String) parameters.get("reduce")));
        if (parameters.containsKey("finalize")) {
            command.append("finalize", new Code((String) parameters.get("finalize")));
        }
        // With no outAction, the results come back inline in the reply. Otherwise the action is
        // the key of the out document and the output collection is its value, e.g. {replace:
        // "res", db: "other"}.
        String action = (String) parameters.getOrDefault("outAction", "inline");
        if ("inline".equals(action)) {
            command.append("out", new Document("inline", 1));
        } else {
            Document out = new Document(action, parameters.get("out"));
            if (parameters.containsKey("db")) {
                out.append("db", parameters.get("db"));
            }
            command.append("out", out);
        }
        // These three are JSON text parsed into documents; text that is not valid JSON makes
        // Document.parse throw.
        for (String key : new String[] { "query", "sort", "scope" }) {
            if (parameters.containsKey(key)) {
                command.append(key, Document.parse((String) parameters.get(key)));
            }
        }
        // These are passed through as stored, so their types must already suit the server.
        for (String key : new String[] { "limit", "jsMode", "verbose" }) {
            if (parameters.containsKey(key)) {
                command.append(key, parameters.get(key));
            }
        }
        return command;
    }

    /** Runs the job on the database (off the UI thread) and returns its documents. */
    List<Document> execute(MongoDatabase database) {
        if (findOnly) {
            return find(database);
        }
        // A failing command throws here, and the counts keep their earlier values.
        Document result = database.runCommand(command());
        Document counts = result.get("counts", Document.class);
        // Without a counts document, the fields keep earlier values; a missing single count reads
        // as 0.
        if (counts != null) {
            inputCount = ((Number) counts.getOrDefault("input", 0)).longValue();
            emitCount = ((Number) counts.getOrDefault("emit", 0)).longValue();
            outputCount = ((Number) counts.getOrDefault("output", 0)).longValue();
        }
        // Inline output arrives in the reply under results.
        if (result.containsKey("results")) {
            return result.getList("results", Document.class);
        }
        // Otherwise result names the output collection: a plain string in the same database, or a
        // document with db and collection.
        Object out = result.get("result");
        MongoDatabase target = database;
        String collection = out instanceof String ? (String) out : null;
        if (out instanceof Document) {
            target = screen.getConnection().getDatabase(((Document) out).getString("db"));
            collection = ((Document) out).getString("collection");
        }
        // At most RESULT_LIMIT documents of the output collection are read back, e.g. 1000 of a
        // 5000-document output.
        return target.getCollection(collection).find().limit(RESULT_LIMIT).into(new ArrayList<>());
    }

    private List<Document> find(MongoDatabase database) {
        // Samples the input with the query filter, or all documents when no query is set.
        FindIterable<Document> find = database.getCollection((String) parameters.get("mapReduce"))
                .find(parameters.containsKey("query") ? Document.parse((String) parameters.get("query")) : new Document());
        if (parameters.containsKey("sort")) {
            find.sort(Document.parse((String) parameters.get("sort")));
        }
        // A limit parameter wins over the default; e.g. limit 50 reads at most 50 documents, and
        // no limit reads at most 1000.
        find.limit(((Number) parameters.getOrDefault("limit", RESULT_LIMIT)).intValue());
        List<Document> documents = find.into(new ArrayList<>());
        // With no server counts, input and output both equal the number of documents read;
        // emitCount is left as it was.
        inputCount = documents.size();
        outputCount = documents.size();
        return documents;
    }
}
