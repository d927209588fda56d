package t3.history;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.bson.conversions.Bson;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;

import t3.history.errors.restore.RestoreException;
import t3.history.model.OperationType;
import t3.utils.settings.Settings;

/**
 * Records the documents that edits change in the collection history: a collection whose
 * {@code updateOne}, {@code updateMany} and {@code deleteMany} first read the documents they will
 * change, then run, then (for updates) read those documents again, and record them as one action.
 */
public final class HistoryRecorder {

    private HistoryRecorder() {
    }

    /**
     * The collection, recording updates and deletes (each when asked) as actions of the given title.
     * A failure to record fails the edit after it has run.
     */
    @SuppressWarnings("unchecked")
    public static MongoCollection<Document> recording(MongoCollection<Document> collection, UUID connectionId, String title,
            boolean updates, boolean deletes) {
        // One store per wrapped collection. The history folder is read from the settings when the
        // collection is wrapped.
        HistoryStore store = new HistoryStore(Settings.instance(), HistoryStore.CHARSET);
        return (MongoCollection<Document>) Proxy.newProxyInstance(HistoryRecorder.class.getClassLoader(),
                new Class<?>[] { MongoCollection.class }, (proxy, method, args) -> {
                    // Methods are matched by name only, so every overload of these three names is
                    // checked.
                    String name = method.getName();
                    boolean update = updates && (name.equals("updateOne") || name.equals("updateMany"));
                    boolean delete = deletes && name.equals("deleteMany");
                    // Other methods, and calls whose first argument is no filter, reach the
                    // collection unrecorded.
                    if (!(update || delete) || !(args[0] instanceof Bson)) {
                        return invoke(method, collection, args);
                    }
                    FindIterable<Document> find = collection.find((Bson) args[0]);
                    // updateOne changes at most one document, so only the first match is read
                    // beforehand.
                    List<Document> before = (name.equals("updateOne") ? find.limit(1) : find).into(new ArrayList<>());
                    Object result = invoke(method, collection, args);
                    List<Object> ids = before.stream().map(d -> d.get("_id")).toList();
                    // The after state is read by the '_id's, since the update may change the very
                    // fields the filter matched on.
                    List<Document> after = update ? collection.find(Filters.in("_id", ids)).into(new ArrayList<>()) : List.of();
                    // a document the update left as it was is not part of the action
                    List<Document> changed = update ? before.stream().filter(d -> !after.contains(d)).toList() : before;
                    try {
                        store.record(connectionId, collection.getNamespace().getDatabaseName(),
                                collection.getNamespace().getCollectionName(), title,
                                update ? OperationType.Update : OperationType.Delete, changed, after);
                    } catch (RestoreException e) {
                        // MongoCollection's methods do not declare RestoreException. Thrown as is
                        // through the proxy, it would reach the caller wrapped in
                        // UndeclaredThrowableException.
                        throw new IllegalStateException(e.getMessage(), e);
                    }
                    return result;
                });
    }

    private static Object invoke(java.lang.reflect.Method method, Object target, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwraps the collection's own exception, so callers see it just as if they had called
            // the collection directly.
            throw e.getCause();
        }
    }
}
