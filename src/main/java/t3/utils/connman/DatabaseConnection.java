/*
 * Turns the saved settings document of a shared connection into text for display: the servers it
 * reaches and its security. Both methods branch on the item's type. SQL connections read host,
 * port and user straight from the content document. Any other type is rebuilt as a Connection2
 * from that same document on each call.
 */
package t3.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;

import t3.sharing.ConnectionType;
import t3.sharing.ResourceItem;

/** A shared MongoDB or SQL connection: the saved settings of the connection. */
public class DatabaseConnection extends ResourceItem {

    public DatabaseConnection(Document d) {
        super(d);
    }

    /** The server (or servers) the connection reaches. */
    public String getServerAddress() {
        if (getType() == ConnectionType.SQL_CONNECTION) {
            return content.getString("host") + ":" + content.getInteger("port");
        }
        // For a non-SQL type, each server's toString is joined with ", " in the order getServers
        // returns them.
        return Connection2.fromDocument(content).getServers().stream().map(Object::toString).collect(Collectors.joining(", "));
    }

    /** The connection's authentication and encryption, "" when it uses none. */
    public String getSecurityDescription() {
        List<String> parts = new ArrayList<>();
        // SQL connections report only a non-empty user. Other types add auth, TLS and SSH tunnel
        // in that order. With no parts, the empty list joins to "".
        if (getType() == ConnectionType.SQL_CONNECTION) {
            if (!content.getString("user").isEmpty()) {
                parts.add("user " + content.getString("user"));
            }
        } else {
            Connection2 c = Connection2.fromDocument(content);
            if (c.getAuthMechanism() != AuthMechanism.NONE) {
                parts.add(c.getAuthMechanism().getLabel() + (c.hasUser() ? " as " + c.getUsername() : ""));
            }
            if (c.isTls()) {
                parts.add("TLS");
            }
            if (c.usesSshTunnel()) {
                parts.add("SSH tunnel");
            }
        }
        return String.join(", ", parts);
    }
}
