/*
 * The MongoDB stand-in's mapReduce command: the input documents (query, sort and limit applied by
 * the backend) go through the map, reduce and finalize functions, run by the served Nashorn
 * JavaScript engine, with the scope's values as globals. The results ({_id, value}, in key order)
 * are returned inline or written into a collection (replace, merge or reduce), with the counts.
 */
package t3.stubs;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.DatabaseResolver;
import de.bwaldvogel.mongo.backend.ValueComparator;
import de.bwaldvogel.mongo.bson.BsonJavaScript;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

final class MapReduceJob {

    /** Converts between the backend's values and JavaScript's, and runs map and reduce over the documents. */
    private static final String RUNTIME = String.join("\n",
            "var __global = this;",
            "Array.sum = function (values) { var s = 0; for (var i = 0; i < values.length; i++) s += values[i]; return s; };",
            "function __toJs(v) {",
            "  if (v instanceof java.util.Map) { var o = {}; for each (var k in v.keySet()) o[k] = __toJs(v.get(k)); return o; }",
            "  if (v instanceof java.util.List) { var a = []; for each (var e in v) a.push(__toJs(e)); return a; }",
            "  if (v instanceof java.time.Instant) return new Date(v.toEpochMilli());",
            "  if (v instanceof java.lang.Number) return Number(v);",
            "  return v;",
            "}",
            "function __id(k) { return typeof k === 'object' && k !== null && Java.isJavaObject(k) ? 'J' + k : JSON.stringify(k); }",
            "function __setScope(scope) { for each (var k in scope.keySet()) __global[k] = __toJs(scope.get(k)); }",
            "function __mapReduce(docs, map, reduce, finalize) {",
            "  var groups = {}, keys = [], emits = 0, reduces = 0;",
            "  emit = function (k, v) { var id = __id(k); if (!(id in groups)) { groups[id] = []; keys.push(k); } groups[id].push(v); emits++; };",
            "  for each (var d in docs) map.call(__toJs(d));",
            "  var results = keys.map(function (k) {",
            "    var values = groups[__id(k)];",
            "    var value = values.length > 1 ? (reduces++, reduce(k, values)) : values[0];",
            "    return { _id: k, value: finalize ? finalize(k, value) : value };",
            "  });",
            "  return { results: results, emit: emits, reduce: reduces };",
            "}",
            "function __reduceInto(reduce, finalize, k, old, value) {",
            "  var key = __toJs(k), reduced = old === null ? __toJs(value) : reduce(key, [__toJs(old), __toJs(value)]);",
            "  return finalize ? finalize(key, reduced) : reduced;",
            "}");

    private final StandInDatabase database;
    private final DatabaseResolver resolver;

    MapReduceJob(StandInDatabase database, DatabaseResolver resolver) {
        this.database = database;
        this.resolver = resolver;
    }

    Document run(String collectionName, Document command) {
        long start = System.currentTimeMillis();
        Object out = command.get("out");
        String action = out instanceof Document d ? d.keySet().iterator().next() : "replace";
        String target = out instanceof Document d ? String.valueOf(d.get(action)) : String.valueOf(out);
        try {
            ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
            engine.eval(RUNTIME);
            Invocable js = (Invocable) engine;
            if (command.get("scope") instanceof Document scope) {
                js.invokeFunction("__setScope", scope);
            }
            Object map = function(engine, command.get("map"));
            Object reduce = function(engine, command.get("reduce"));
            Object finalize = function(engine, command.get("finalize"));
            List<Document> input = input(collectionName, command);
            // in reduce mode finalize runs once a result is reduced with the one already stored
            ScriptObjectMirror job = (ScriptObjectMirror) js.invokeFunction("__mapReduce", input, map, reduce,
                    action.equals("reduce") ? null : finalize);
            List<Document> results = new ArrayList<>();
            for (Object result : (List<?>) toJava(job.get("results"))) {
                results.add((Document) result);
            }
            results.sort((a, b) -> ValueComparator.asc().compare(a.get("_id"), b.get("_id")));
            Document counts = new Document("input", input.size()).append("emit", ((Number) job.get("emit")).intValue())
                    .append("reduce", ((Number) job.get("reduce")).intValue()).append("output", results.size());
            Document response = new Document();
            if (action.equals("inline")) {
                response.append("results", results);
            } else {
                Object db = out instanceof Document d ? d.get("db") : null;
                write(db == null ? database : resolver.resolve((String) db), target, action, results, js, reduce, finalize);
                response.append("result", db == null ? target : new Document("db", db).append("collection", target));
            }
            return StandInDatabase.ok(response.append("timeMillis", System.currentTimeMillis() - start).append("counts", counts));
        } catch (ScriptException | NoSuchMethodException | RuntimeException e) {
            // Every failure here, including RuntimeExceptions that do not come from the script
            // engine, such as a MongoServerError from creating the output collection, is reported
            // as code 139 JSInterpreterFailure, whereas MongoDB keeps that code for JavaScript
            // errors.
            throw new MongoServerError(139, "JSInterpreterFailure", "map-reduce failed: " + e.getMessage());
        }
    }

    private static Object function(ScriptEngine engine, Object code) throws ScriptException {
        if (code == null) {
            return null;
        }
        return engine.eval("(" + (code instanceof BsonJavaScript js ? js.getCode() : code.toString()) + ")");
    }

    private List<Document> input(String collectionName, Document command) {
        MongoCollection<?> collection = database.resolveCollection(collectionName, false);
        List<Document> documents = new ArrayList<>();
        if (collection != null) {
            Document query = new Document("$query", command.getOrDefault("query", new Document())).append("$orderby", command.get("sort"));
            Object limit = command.get("limit");
            collection.handleQuery(query, 0, limit instanceof Number n ? n.intValue() : 0).forEach(documents::add);
        }
        return documents;
    }

    /** Writes the results into the collection: replacing its documents, or merged or reduced with them by key. */
    private static void write(MongoDatabase db, String name, String action, List<Document> results, Invocable js, Object reduce,
            Object finalize) throws ScriptException, NoSuchMethodException {
        MongoCollection<?> collection = db.resolveCollection(name, false);
        if (collection == null) {
            collection = db.createCollectionOrThrowIfExists(name);
        }
        if (action.equals("replace")) {
            collection.deleteDocuments(new Document(), 0);
        }
        for (Document result : results) {
            Document byId = new Document("_id", result.get("_id"));
            if (action.equals("reduce")) {
                Document old = StandInDatabase.first(collection.handleQuery(byId));
                result.put("value", toJava(js.invokeFunction("__reduceInto", reduce, finalize, result.get("_id"),
                        old == null ? null : old.get("value"), result.get("value"))));
            }
            collection.deleteDocuments(byId, 1);
        }
        collection.insertDocuments(results);
    }

    /** A JavaScript value as the backend keeps it: objects as documents, arrays as lists, dates as instants, numbers as doubles. */
    private static Object toJava(Object value) {
        if (value instanceof ScriptObjectMirror mirror) {
            if (mirror.isArray()) {
                List<Object> list = new ArrayList<>();
                mirror.values().forEach(v -> list.add(toJava(v)));
                return list;
            }
            if ("Date".equals(mirror.getClassName())) {
                return Instant.ofEpochMilli(((Number) mirror.callMember("getTime")).longValue());
            }
            Document document = new Document();
            mirror.forEach((k, v) -> document.put(k, toJava(v)));
            return document;
        }
        if (ScriptObjectMirror.isUndefined(value)) {
            return null;
        }
        return value instanceof Integer i ? i.doubleValue() : value;
    }
}
