package t3.utils.connman.model;

import inet.ipaddr.HostName;

import java.util.Objects;

import t3.utils.connman.server.ServerEntry;

/**
 * One host and port of a connection's server list.
 */
public final class ServerAddress implements ServerEntry {

    private final String host;
    private final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    /** Parses "host" or "host:port" (default port 27017); an IPv6 address may be bracketed. */
    public static ServerAddress parse(String hostAndPort) {
        String s = hostAndPort.trim();
        int colon = s.lastIndexOf(':');
        // A port is read only after the sole colon or after "]". "db:27018" and "[::1]:27018"
        // split, while a bare "::1" stays a host.
        if (colon > 0 && s.indexOf(':') == colon || colon > 0 && s.charAt(colon - 1) == ']') {
            Integer port = parsePort(s.substring(colon + 1));
            // A suffix that is no port in 0..65535 makes the whole text the host, with port 27017.
            if (port != null) {
                return new ServerAddress(stripBrackets(s.substring(0, colon)), port);
            }
        }
        return new ServerAddress(stripBrackets(s), 27017);
    }

    private static String stripBrackets(String h) {
        return h.startsWith("[") && h.endsWith("]") ? h.substring(1, h.length() - 1) : h;
    }

    /** The host as a valid host name or IP address, or null when the text is not one. */
    public static HostName parseHostName(String host) {
        if (host == null || host.isBlank()) {
            return null;
        }
        HostName name = new HostName(host.trim());
        // Accepts names and IPv4 or IPv6 addresses. Invalid text gives null rather than an
        // exception.
        return name.isValid() ? name : null;
    }

    /** The port number, or null when the text is not a number in 0..65535. */
    public static Integer parsePort(String port) {
        try {
            int p = Integer.parseInt(port.trim());
            return p >= 0 && p <= 65535 ? p : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServerAddress other && other.port == port && Objects.equals(other.host, host);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port);
    }

    /** "host:port", with an IPv6 host in brackets, as a connection string writes it. */
    @Override
    public String toString() {
        // Brackets keep the port apart from an IPv6 host, so parse reads "[::1]:27017" back as
        // host "::1".
        return (host.contains(":") ? "[" + host + "]" : host) + ":" + port;
    }
}
