package t3.utils.connman;

import org.eclipse.jface.viewers.StyledString;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCommandException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.connection.ClusterType;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;

import t3.utils.connman.model.ServerAddress;
import t3.utils.connman.version.ServerVersion;
import t3.utils.connman.version.Version;
import t3.utils.tree.IndexInfo;

/**
 * A live connection to a MongoDB deployment, opened with the MongoDB Java driver from the saved
 * settings ({@link Connection2}). It caches what the connection tree shows (database,
 * collection, view and index names) and loads it on a background thread on request.
 */
public class Connection {

    /** How long opening a connection waits for a server to answer. */
    static final int SERVER_SELECTION_TIMEOUT_MS = 10_000;

    private final Connection2 details;
    private final ColorSettings colorSettings;
    private final StatsCache statsCache = new StatsCache(this);
    private final List<ConnectionClosedListener> closedListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Object> cache = new ConcurrentHashMap<>();
    private final Map<String, CompletableFuture<Object>> loading = new ConcurrentHashMap<>();
    private final ExecutorService loader = Executors.newCachedThreadPool(NamedThread.factory("Connection loader"));
    private volatile MongoClient client;
    private volatile String serverVersion = "";
    private volatile List<String> databaseNames;

    public Connection(Connection2 details) {
        this.details = details;
        this.colorSettings = new ColorSettings(details.getColors(), ConnectionRegistry.getInstance()::save);
    }

    /**
     * Opens the connection: asks the server for its version and lists its databases. Throws the
     * driver's exception when the server cannot be reached or refuses the login.
     */
    public synchronized void connect() {
        if (client != null) {
            return;
        }
        MongoClientSettings.Builder b = MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString(details.toUri(true)))
                .applyToClusterSettings(c -> c.serverSelectionTimeout(SERVER_SELECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS));
        if (details.getRootCaFile() != null) {
            SSLContext context = sslContext(Path.of(details.getRootCaFile()));
            b.applyToSslSettings(s -> s.enabled(true).context(context));
        }
        MongoClient c = MongoClients.create(b.build());
        try {
            serverVersion = c.getDatabase("admin").runCommand(new Document("buildInfo", 1)).get("version", "");
            databaseNames = listDatabaseNames(c);
        } catch (RuntimeException e) {
            c.close();
            throw e;
        }
        client = c;
    }

    private List<String> listDatabaseNames(MongoClient c) {
        try {
            return c.listDatabaseNames().into(new ArrayList<>());
        } catch (MongoCommandException e) {
            // A user without the listDatabases privilege still sees the database it logs in to.
            Logger.info("Cannot list databases: " + e.getErrorMessage());
            List<String> names = new ArrayList<>();
            if (details.getAuthDatabase() != null) {
                names.add(details.getAuthDatabase());
            }
            return names;
        }
    }

    private static SSLContext sslContext(Path caFile) {
        try (InputStream in = Files.newInputStream(caFile)) {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            int i = 0;
            for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                store.setCertificateEntry("ca" + i++, cert);
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            return context;
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the root CA file " + caFile + ": " + e.getMessage(), e);
        }
    }

    /** Closes the driver client and tells the closed-listeners. */
    public void close() {
        MongoClient c;
        synchronized (this) {
            c = client;
            client = null;
        }
        if (c != null) {
            c.close();
            cache.clear();
            closedListeners.forEach(l -> l.onConnectionClosed(this));
        }
    }

    public boolean isConnected() {
        return client != null;
    }

    public void addClosedListener(ConnectionClosedListener listener) {
        closedListeners.add(listener);
    }

    public void removeClosedListener(ConnectionClosedListener listener) {
        closedListeners.remove(listener);
    }

    public MongoClient getClient() {
        MongoClient c = client;
        if (c == null) {
            throw new IllegalStateException("Connection '" + getName() + "' is not open");
        }
        return c;
    }

    public MongoDatabase getDatabase(String name) {
        return getClient().getDatabase(name);
    }

    public UUID getId() {
        return details.getId();
    }

    public String getName() {
        return details.getName();
    }

    /** The id of the saved settings the connection was opened from. */
    public UUID getSettingsId() {
        return details.getId();
    }

    public Connection2 getDetails() {
        return details;
    }

    /** The saved settings of the connection (two connections to the same settings compare equal by them). */
    public Connection2 getDatabase() {
        return details;
    }

    /** The connection's name and servers, for a tool tip. */
    public String getTooltipText() {
        return details.describe(true);
    }

    public Connection2 getSettings() {
        return details;
    }

    public Connection2 getConnectionInfo() {
        return details;
    }

    public ColorSettings getColorSettings() {
        return colorSettings;
    }

    public ColorSettings getColorScheme() {
        return colorSettings;
    }

    public StatsCache getStatsCache() {
        return statsCache;
    }

    /** The server's release and the connection's name. */
    public t3.utils.connman.server.ServerInfo getServerInfo() {
        return new t3.utils.connman.server.ServerInfo(getName(), getServerVersion());
    }

    public String getServerVersion() {
        return serverVersion;
    }

    /** The server's release as a version number (0.0.0 while it is not known). */
    public Version getVersion() {
        return Version.parse(serverVersion);
    }

    public boolean isAtLeast(Version version) {
        return Version.parse(serverVersion).isAtLeast(version);
    }

    public boolean isVersionAtLeast(ServerVersion version) {
        return isAtLeast(version);
    }

    public boolean isReplicaSet() {
        MongoClient c = client;
        return c != null ? c.getClusterDescription().getType() == ClusterType.REPLICA_SET : details.getReplicaSet() != null;
    }

    /** A connection to one member of a replica set, opened from the set's connection. */
    public boolean isChildConnection() {
        return details.getParentId() != null;
    }

    public List<ServerAddress> getServerAddresses() {
        return details.getServers();
    }

    /** One line per server the driver knows: its address, type and state. */
    public List<String> getServerDescriptions() {
        List<String> lines = new ArrayList<>();
        MongoClient c = client;
        if (c == null) {
            details.getServers().forEach(s -> lines.add(s.toString()));
        } else {
            c.getClusterDescription().getServerDescriptions().forEach(d ->
                    lines.add(d.getAddress() + " " + d.getType() + " (" + d.getState() + ")"));
        }
        return lines;
    }

    public static boolean isSystemCollection(String database, String collection) {
        return collection != null && collection.startsWith("system.");
    }

    /** The database's name when the server has it, else null. */
    public static String resolveDatabaseName(Connection connection, String name) {
        List<String> names = connection.getDatabaseNames();
        return names != null && names.contains(name) ? name : null;
    }

    /** The collection's name when the server has it in the database, else null. */
    public static String resolveCollectionName(Connection connection, String database, String name) {
        List<String> names = connection.getCollectionNames(database);
        return names != null && names.contains(name) ? name : null;
    }

    /** The database's name, greyed when the server does not have it. */
    public static StyledString styleDatabaseName(Connection connection, String name) {
        return new StyledString(name, resolveDatabaseName(connection, name) == null ? StyledString.QUALIFIER_STYLER : null);
    }

    /** The collection's name, greyed when the server does not have it in the database. */
    public static StyledString styleCollectionName(Connection connection, String database, String name) {
        return new StyledString(name, resolveCollectionName(connection, database, name) == null ? StyledString.QUALIFIER_STYLER : null);
    }

    /**
     * The collection with its connection: "database.collection" and the connection's name, greyed;
     * "(not connected)" in its place when there is no connection.
     */
    public static StyledString describe(Connection connection, String database, String collection) {
        StyledString text = new StyledString(database + "." + collection);
        return text.append("  " + (connection == null ? "(not connected)" : connection.getName()), StyledString.QUALIFIER_STYLER);
    }

    /** Database names as read when connecting or on the last refresh; null before connecting. */
    public List<String> getDatabaseNames() {
        return databaseNames;
    }

    /** Reads the database names again and forgets every cached collection and index list. */
    public void refresh() {
        databaseNames = listDatabaseNames(getClient());
        cache.clear();
    }

    /** Forgets the cached collection, view and index lists of one database. */
    public void invalidate(String database) {
        cache.keySet().removeIf(k -> k.startsWith(database + "\u0000"));
    }

    /** Reads the server list of a replica set again in the background, then runs the callback. */
    public void refreshChildren(Runnable callback) {
        CompletableFuture.runAsync(() -> {
            MongoClient c = client;
            if (c != null) {
                c.getClusterDescription();
            }
        }, loader).whenComplete((v, e) -> callback.run());
    }

    // ----- loading of the tree's content ------------------------------------------------------

    /**
     * Loads the listCollections entries of a database. Returns them when they are cached (and
     * force is false); otherwise loads them in the background, calls back when done and returns
     * null.
     */
    public List<Document> loadDatabase(String database, boolean force, Consumer<Object> callback) {
        return load(key(database, "collections"), force, () -> listCollections(database), callback, true);
    }

    public List<String> loadCollectionNames(String database, boolean force, Consumer<Object> callback, boolean inBackground) {
        return names(load(key(database, "collections"), force, () -> listCollections(database), callback, inBackground), "collection", false);
    }

    public List<String> loadSystemCollectionNames(String database, Consumer<Object> callback, boolean inBackground) {
        return names(load(key(database, "collections"), false, () -> listCollections(database), callback, inBackground), "collection", true);
    }

    public List<ViewInfo> loadViewNames(String database, Consumer<Object> callback) {
        return views(load(key(database, "collections"), false, () -> listCollections(database), callback, true));
    }

    public List<String> loadBucketNames(String database, Consumer<Object> callback) {
        return buckets(loadCollectionNames(database, false, callback, true));
    }

    /** The cached listCollections entries of a database, or null before they are loaded. */
    @SuppressWarnings("unchecked")
    public List<Document> getCollectionInfos(String database) {
        return (List<Document>) cache.get(key(database, "collections"));
    }

    public List<String> getCollectionNames(String database) {
        return names(getCollectionInfos(database), "collection", false);
    }

    public List<String> getSystemCollectionNames(String database) {
        return names(getCollectionInfos(database), "collection", true);
    }

    public List<ViewInfo> getViewInfos(String database) {
        return views(getCollectionInfos(database));
    }

    /** GridFS buckets: prefixes that have both a ".files" and a ".chunks" collection. */
    public List<String> getBucketNames(String database) {
        return buckets(getCollectionNames(database));
    }

    /**
     * Loads the indexes of a collection; same contract as {@link #loadDatabase}. A special
     * (virtual) collection has no indexes.
     */
    public List<IndexInfo> loadIndexes(String database, String collection, boolean special, Consumer<Object> callback) {
        if (special) {
            return new ArrayList<>();
        }
        return load(key(database, "indexes", collection), false, () -> listIndexes(database, collection), callback, true);
    }

    @SuppressWarnings("unchecked")
    public List<IndexInfo> getIndexes(String database, String collection, boolean special) {
        return special ? new ArrayList<>() : (List<IndexInfo>) cache.get(key(database, "indexes", collection));
    }

    /** Reads the index names of a collection from the server now. */
    public List<String> getIndexNames(String database, String collection, boolean special) {
        List<IndexInfo> infos = special ? new ArrayList<>()
                : load(key(database, "indexes", collection), true, () -> listIndexes(database, collection), null, false);
        List<String> names = new ArrayList<>();
        infos.forEach(i -> names.add(i.getName()));
        return names;
    }

    private List<Document> listCollections(String database) {
        return getDatabase(database).listCollections().into(new ArrayList<>());
    }

    private List<IndexInfo> listIndexes(String database, String collection) {
        List<IndexInfo> list = new ArrayList<>();
        List<Document> infos = getCollectionInfos(database);
        if (infos != null) {
            for (Document info : infos) {
                Document clustered = info.get("options", new Document()).get("clusteredIndex", Document.class);
                if (collection.equals(info.getString("name")) && clustered != null) {
                    list.add(new IndexInfo(clustered.getString("name"), false, true));
                }
            }
        }
        for (Document index : getDatabase(database).getCollection(collection).listIndexes()) {
            list.add(new IndexInfo(index.getString("name"), index.getBoolean("hidden", false)));
        }
        return list;
    }

    private static List<String> names(List<Document> infos, String type, boolean system) {
        if (infos == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (Document info : infos) {
            String name = info.getString("name");
            if (type.equals(info.get("type", "collection")) && name.startsWith("system.") == system) {
                names.add(name);
            }
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    private static List<ViewInfo> views(List<Document> infos) {
        if (infos == null) {
            return null;
        }
        List<ViewInfo> views = new ArrayList<>();
        infos.stream().filter(i -> "view".equals(i.getString("type"))).forEach(i -> views.add(ViewInfo.fromListEntry(i)));
        views.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return views;
    }

    private static List<String> buckets(List<String> collections) {
        if (collections == null) {
            return null;
        }
        List<String> buckets = new ArrayList<>();
        for (String name : collections) {
            if (name.endsWith(".files") && collections.contains(name.substring(0, name.length() - 6) + ".chunks")) {
                buckets.add(name.substring(0, name.length() - 6));
            }
        }
        return buckets;
    }

    private static String key(String... parts) {
        return String.join("\u0000", parts);
    }

    @SuppressWarnings("unchecked")
    private <T> T load(String key, boolean force, Supplier<T> source, Consumer<Object> callback, boolean inBackground) {
        if (force) {
            cache.remove(key);
        }
        Object cached = cache.get(key);
        if (cached != null) {
            return (T) cached;
        }
        if (!inBackground) {
            T value = source.get();
            cache.put(key, value);
            return value;
        }
        CompletableFuture<Object> future;
        synchronized (loading) {
            future = loading.get(key);
            if (future == null) {
                future = new CompletableFuture<>();
                loading.put(key, future);
                CompletableFuture<Object> f = future;
                loader.execute(() -> {
                    try {
                        Object value = source.get();
                        cache.put(key, value);
                        finish(key, f).complete(value);
                    } catch (RuntimeException e) {
                        Logger.warn(e, "Loading failed");
                        finish(key, f).completeExceptionally(e);
                    }
                });
            }
        }
        if (callback != null) {
            future.whenComplete((v, e) -> callback.accept(e != null ? e : v));
        }
        return null;
    }

    private CompletableFuture<Object> finish(String key, CompletableFuture<Object> future) {
        synchronized (loading) {
            loading.remove(key);
        }
        return future;
    }

    @Override
    public String toString() {
        return getName();
    }
}
