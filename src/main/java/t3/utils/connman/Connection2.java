package t3.utils.connman;

import com.mongodb.ConnectionString;
import com.mongodb.MongoCredential;
import com.mongodb.ReadPreference;
import com.mongodb.Tag;
import com.mongodb.TagSet;
import com.mongodb.TaggableReadPreference;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;

import t3.utils.connman.model.ServerAddress;

/**
 * The saved settings of one connection: its name, servers, authentication, TLS and read
 * preference, and the colours chosen for it and its tree nodes. Written to the connections file
 * and to export files as a document ({@link #toDocument(boolean)}) and turned into a MongoDB
 * connection string ({@link #toUri(boolean)}).
 */
public class Connection2 {

    /**
     * A random id for each new object; fromDocument overwrites it with the stored one, and equals
     * and hashCode depend on nothing else.
     */
    private UUID id = UUID.randomUUID();
    private String name = "";
    private List<ServerAddress> servers = new ArrayList<>();
    private boolean srv;
    private String replicaSet;
    private AuthMechanism authMechanism = AuthMechanism.NONE;
    private String username = "";
    private String authDatabase;
    /**
     * Never null here: setPassword maps null to an empty password, and hasPassword tests for
     * emptiness.
     */
    private Password password = Password.of("");
    /**
     * Written to the URI only for Kerberos and read back from SERVICE_NAME in fromUri; there is no
     * setter, so it changes only through a parsed string.
     */
    private String serviceName = "mongodb";
    private boolean tls;
    private String rootCaFile;
    /**
     * The driver's read preference name; "primary" means toUri writes no readPreference option and
     * no tag sets.
     */
    private String readPreference = "primary";
    /**
     * Kept in the driver's order; toUri writes them only for a mode other than primary.
     */
    private List<TagSet> tagSets = new ArrayList<>();
    private UUID parentId;
    private String sshHost;
    private int sshPort = 22;
    private String sshUser;
    /**
     * Insertion-ordered so the colours are written to the document in a stable order; values are
     * strings whatever type the file held.
     */
    private final Map<String, String> colors = new LinkedHashMap<>();

    /** Settings read from a connection string; the name is the first server. */
    public static Connection2 fromUri(String uri) {
        // Set by parse when it had to insert a password to get the string accepted, so that the
        // inserted password is not kept as this connection's password.
        boolean[] noPassword = {false};
        ConnectionString cs = parse(uri.trim(), noPassword);
        Connection2 c = new Connection2();
        c.srv = cs.isSrvProtocol();
        for (String host : cs.getHosts()) {
            // SRV hosts carry no port, so each gets 27017; plain hosts are parsed with their own
            // port.
            c.servers.add(c.srv ? new ServerAddress(host, 27017) : ServerAddress.parse(host));
        }
        c.replicaSet = cs.getRequiredReplicaSetName();
        MongoCredential cred = cs.getCredential();
        // The username and password are read from the string separately from the credential, so a
        // user is kept even when there is no password.
        if (cs.getUsername() != null) {
            c.username = cs.getUsername();
        }
        if (cs.getPassword() != null && !noPassword[0]) {
            c.password = new Password(cs.getPassword());
        }
        if (cred != null) {
            c.authMechanism = AuthMechanism.fromMechanismName(cred.getMechanism(), cred.getUserName() != null);
            c.authDatabase = cred.getSource();
            String service = cred.getMechanismProperty(MongoCredential.SERVICE_NAME_KEY, null);
            if (service != null) {
                c.serviceName = service;
            }
        } else if (cs.getDatabase() != null) {
            c.authDatabase = cs.getDatabase();
        }
        // getSslEnabled is null when the string has no tls or ssl option, and that counts as off.
        c.tls = Boolean.TRUE.equals(cs.getSslEnabled());
        ReadPreference rp = cs.getReadPreference();
        if (rp != null) {
            c.readPreference = rp.getName();
            // Only taggable modes carry tag sets (primary is not one); the list is copied, so
            // later edits don't touch the driver's list.
            if (rp instanceof TaggableReadPreference trp) {
                c.tagSets = new ArrayList<>(trp.getTagSetList());
            }
        }
        // The name defaults to the first server, or is empty with no hosts; fromDocument and the
        // manager's new-connection flow replace it.
        c.name = c.getServerName();
        return c;
    }

    /**
     * Parses a connection string. The driver refuses a user without a password for most
     * mechanisms, but settings may leave the password to be entered later (and exports leave it
     * out), so such a string is parsed with a stand-in password, and noPassword[0] is set.
     */
    private static ConnectionString parse(String uri, boolean[] noPassword) {
        try {
            return new ConnectionString(uri);
        } catch (IllegalArgumentException e) {
            int start = uri.indexOf("://") + 3;
            int end = uri.indexOf('/', start);
            int at = uri.lastIndexOf('@', end < 0 ? uri.length() : end);
            // Rethrows the driver's error when there is no scheme, no user part, or a user part
            // that already has a ':' password, so only a user without a password is retried.
            if (start < 3 || at < start || uri.substring(start, at).contains(":")) {
                throw e;
            }
            noPassword[0] = true;
            return new ConnectionString(uri.substring(0, at) + ":-" + uri.substring(at));
        }
    }

    /**
     * The connection string for these settings. The password is written only when asked for, so
     * a URI shown or copied to the user carries none.
     */
    public String toUri(boolean withPassword) {
        StringBuilder b = new StringBuilder(srv ? "mongodb+srv://" : "mongodb://");
        // The userinfo is written only when there is a user; without the password it is just
        // "user@", which parse accepts when the string is read back.
        if (hasUser()) {
            b.append(encode(username));
            if (withPassword && hasPassword()) {
                b.append(':').append(encode(password.asString()));
            }
            b.append('@');
        }
        b.append(srv && !servers.isEmpty() ? servers.get(0).getHost()
                : servers.stream().map(ServerAddress::toString).collect(Collectors.joining(",")));
        b.append('/');
        List<String> options = new ArrayList<>();
        // authSource and the Kerberos service name are written only together with a mechanism, so
        // a user with NONE gives a string without authMechanism.
        if (authMechanism != AuthMechanism.NONE) {
            options.add("authMechanism=" + authMechanism.getMechanismName());
            if (authDatabase != null && !authDatabase.isEmpty()) {
                options.add("authSource=" + encode(authDatabase));
            }
            if (authMechanism == AuthMechanism.KERBEROS) {
                options.add("authMechanismProperties=SERVICE_NAME:" + encode(serviceName));
            }
        }
        if (replicaSet != null && !replicaSet.isEmpty()) {
            options.add("replicaSet=" + encode(replicaSet));
        }
        if (tls) {
            options.add("tls=true");
        }
        // For example, secondary with tag sets {dc:east,rack:1} and {dc:west} gives
        // readPreference=secondary&readPreferenceTags=dc:east,rack:1&readPreferenceTags=dc:west.
        if (!"primary".equals(readPreference)) {
            options.add("readPreference=" + readPreference);
            for (TagSet set : tagSets) {
                List<String> tags = new ArrayList<>();
                set.forEach(t -> tags.add(encode(t.getName()) + ":" + encode(t.getValue())));
                options.add("readPreferenceTags=" + String.join(",", tags));
            }
        }
        if (!options.isEmpty()) {
            b.append('?').append(String.join("&", options));
        }
        return b.toString();
    }

    /**
     * Form-encodes the text and then writes a space as %20 instead of '+'; a literal '+' is
     * already %2B, so only spaces change, e.g. "a b+c" becomes "a%20b%2Bc".
     */
    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The settings as a document; the password is included only when asked for. */
    public Document toDocument(boolean withPassword) {
        // The URI is written without the password, which gets its own field so that it can be left
        // out of an export and still kept in the connections file.
        Document d = new Document("id", id.toString()).append("name", name).append("uri", toUri(false));
        if (withPassword && hasPassword()) {
            d.append("password", password.asString());
        }
        // Optional fields are omitted when null, and fromDocument treats a missing field as unset.
        if (rootCaFile != null) {
            d.append("rootCaFile", rootCaFile);
        }
        if (parentId != null) {
            d.append("parentId", parentId.toString());
        }
        if (sshHost != null) {
            d.append("ssh", new Document("host", sshHost).append("port", sshPort).append("user", sshUser));
        }
        if (!colors.isEmpty()) {
            // Copied so the document doesn't share the live colour map.
            d.append("colors", new Document(new LinkedHashMap<>(colors)));
        }
        return d;
    }

    /** Settings read back from {@link #toDocument(boolean)}. */
    public static Connection2 fromDocument(Document d) {
        // Starts from the URI, so the URI fields and a first-server name come from fromUri, and
        // the fields below override or add to them; a missing or malformed uri fails in fromUri.
        Connection2 c = fromUri(d.getString("uri"));
        String storedId = d.getString("id");
        // Without a stored id, the random id from construction is kept; a malformed id throws
        // IllegalArgumentException from UUID.fromString.
        if (storedId != null) {
            c.id = UUID.fromString(storedId);
        }
        c.name = Objects.requireNonNullElse(d.getString("name"), c.name);
        // A stored password replaces whatever the URI gave, since the URI is saved without one.
        if (d.getString("password") != null) {
            c.password = Password.of(d.getString("password"));
        }
        // Assigned directly, so unlike setRootCaFile a blank stored value is kept.
        c.rootCaFile = d.getString("rootCaFile");
        if (d.getString("parentId") != null) {
            c.parentId = UUID.fromString(d.getString("parentId"));
        }
        Document ssh = d.get("ssh", Document.class);
        if (ssh != null) {
            c.sshHost = ssh.getString("host");
            // The port defaults to 22 when the ssh document has none.
            c.sshPort = ssh.getInteger("port", 22);
            c.sshUser = ssh.getString("user");
        }
        Document colorDoc = d.get("colors", Document.class);
        if (colorDoc != null) {
            // Every value is stored as its string form, e.g. a number 3 becomes "3".
            colorDoc.forEach((k, v) -> c.colors.put(k, String.valueOf(v)));
        }
        return c;
    }

    /** An independent copy with the same id, for editing without touching the saved settings. */
    public Connection2 copy() {
        // The round trip includes the password, so the copy keeps the id, password and every
        // document field; tag sets are copied again because the URI carries them only for a
        // non-primary mode.
        Connection2 c = fromDocument(toDocument(true));
        c.tagSets = new ArrayList<>(tagSets);
        return c;
    }

    /** The same settings under a new id, e.g. for an imported connection whose id is taken. */
    public Connection2 withNewId() {
        // With a fresh id the registry treats the copy as a new entry instead of replacing the
        // original.
        Connection2 c = copy();
        c.id = UUID.randomUUID();
        return c;
    }

    /** The first server as "host:port" (the SRV host for an SRV connection). */
    public String getServerName() {
        if (servers.isEmpty()) {
            return "";
        }
        return srv ? servers.get(0).getHost() : servers.get(0).toString();
    }

    public UUID getId() {
        return id;
    }

    /** The name, and with servers the servers it connects to, e.g. "local (127.0.0.1:27017)". */
    public String describe(boolean withServers) {
        if (!withServers || servers.isEmpty()) {
            return name;
        }
        return name + " (" + servers.stream().map(Object::toString).collect(java.util.stream.Collectors.joining(", ")) + ")";
    }

    /** Same as {@code describe(true)}. */
    public String getDescription() {
        return describe(true);
    }

    /** The name shown for the connection. */
    public String getDisplayName() {
        return getName();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ServerAddress> getServers() {
        // Returns the live list, so changes made through it change these settings.
        return servers;
    }

    public void setServers(List<ServerAddress> servers) {
        // Copied, so the caller's list, such as the settings dialog's working list, stays
        // separate.
        this.servers = new ArrayList<>(servers);
    }

    public boolean isSrv() {
        return srv;
    }

    public void setSrv(boolean srv) {
        this.srv = srv;
    }

    public String getReplicaSet() {
        return replicaSet;
    }

    public void setReplicaSet(String replicaSet) {
        this.replicaSet = replicaSet;
    }

    public AuthMechanism getAuthMechanism() {
        return authMechanism;
    }

    public void setAuthMechanism(AuthMechanism authMechanism) {
        this.authMechanism = authMechanism;
    }

    public String getUsername() {
        return username;
    }

    public String getUserName() {
        return username;
    }

    public void setUsername(String username) {
        // Null becomes empty, so hasUser and toUri never see null.
        this.username = username == null ? "" : username;
    }

    public boolean hasUser() {
        return !username.isEmpty();
    }

    public String getAuthDatabase() {
        return authDatabase;
    }

    public void setAuthDatabase(String authDatabase) {
        this.authDatabase = authDatabase;
    }

    public Password getPassword() {
        return password;
    }

    public void setPassword(Password password) {
        this.password = password == null ? Password.of("") : password;
    }

    public boolean hasPassword() {
        return !password.isEmpty();
    }

    public String getServiceName() {
        return serviceName;
    }

    public boolean isTls() {
        return tls;
    }

    public void setTls(boolean tls) {
        this.tls = tls;
    }

    public String getRootCaFile() {
        return rootCaFile;
    }

    public void setRootCaFile(String rootCaFile) {
        // Both blank and null mean no root CA file.
        this.rootCaFile = rootCaFile == null || rootCaFile.isBlank() ? null : rootCaFile;
    }

    public String getReadPreference() {
        return readPreference;
    }

    public void setReadPreference(String readPreference) {
        this.readPreference = readPreference;
    }

    public List<TagSet> getTagSets() {
        // Returns the live list, as getServers does.
        return tagSets;
    }

    public void setTagSets(List<TagSet> tagSets) {
        this.tagSets = new ArrayList<>(tagSets);
    }

    public UUID getParentId() {
        return parentId;
    }

    public boolean usesSshTunnel() {
        // A tunnel needs only a non-empty host here; the port and user are not checked.
        return sshHost != null && !sshHost.isEmpty();
    }

    public String getSshHost() {
        return sshHost;
    }

    public int getSshPort() {
        return sshPort;
    }

    public String getSshUser() {
        return sshUser;
    }

    Map<String, String> getColors() {
        return colors;
    }

    /** A tag set from "name:value" pairs separated by commas, e.g. "dc:east,rack:1". */
    public static TagSet parseTagSet(String text) {
        List<Tag> tags = new ArrayList<>();
        for (String pair : text.split(",")) {
            int colon = pair.indexOf(':');
            if (colon > 0) {
                tags.add(new Tag(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim()));
            }
        }
        return new TagSet(tags);
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone, so an edited copy equals its saved original; the registry's
        // indexOf relies on this to replace it.
        return o instanceof Connection2 c && c.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // The name alone, so a list that shows these objects shows their names.
        return name;
    }
}
