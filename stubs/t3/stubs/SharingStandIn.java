/*
 * Stand-in team-sharing service for trying the program on this machine: a plain HTTP server on
 * 127.0.0.1 that answers the calls of the program's sharing client (t3.sharing.api.SharingApi) and
 * keeps users, shared folders with their members and resources, folder invitations, quick shares
 * and the users' events in memory. It does no authentication: a call counts as coming from the
 * user its X-User header names, else from the stand-in's signed-in user (its start argument, or
 * set by a test with signIn). Quick shares are sent with quickShare (a test's own call; the
 * program only receives them).
 * The program finds it through the setting sharing.server (or -Dapp.sharing.server=http://127.0.0.1:PORT).
 * Usage: SharingStandIn [port [email [name]]]   (default 27498, you@example.com)
 */
package t3.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.bson.types.ObjectId;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SharingStandIn {

    static final Duration QUICK_SHARE_LIFETIME = Duration.ofDays(7);

    private final HttpServer server;
    private volatile String user;
    private final Map<String, String> users = new LinkedHashMap<>();
    /** id: {id, name, members: [{email, access, accepted}], resources: {uuid: resource}} */
    private final Map<String, Document> folders = new LinkedHashMap<>();
    /** id: {id, folderId, folderName, inviter, invitee} */
    private final Map<String, Document> invitations = new LinkedHashMap<>();
    /** uuid: {uuid, sender, recipient, item, uploadedOn, expiresAt} */
    private final Map<String, Document> quickShares = new LinkedHashMap<>();
    /** {seq, to, kind, ...} */
    private final List<Document> events = new ArrayList<>();

    private SharingStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts the service on the port (0 for any free one), with its signed-in user. */
    public static SharingStandIn start(int port, String email, String name) throws IOException {
        SharingStandIn standIn = new SharingStandIn(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        standIn.signIn(email, name);
        standIn.server.createContext("/api/", standIn::handle);
        standIn.server.start();
        return standIn;
    }

    public static void main(String[] args) throws IOException {
        SharingStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 27498, args.length > 1 ? args[1] : "you@example.com",
                args.length > 2 ? args[2] : "");
        System.out.println("Team-sharing stand-in on http://127.0.0.1:" + standIn.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Calls without an X-User header count as this user's from now on. */
    public synchronized void signIn(String email, String name) {
        users.put(email, name);
        user = email;
    }

    /** The sender sends the resource ({@code {uuid, name, type, folder, lastModified, content}}) to the recipient. */
    public synchronized String quickShare(String sender, String recipient, Document item) {
        String uuid = UUID.randomUUID().toString();
        Instant now = Instant.now();
        quickShares.put(uuid, new Document("uuid", uuid).append("sender", user(sender)).append("recipient", recipient).append("item", item)
                .append("uploadedOn", now.toString()).append("expiresAt", now.plus(QUICK_SHARE_LIFETIME).toString()));
        event(recipient, "quickShare", new Document("changeType", "NEW").append("id", uuid).append("user", user(sender))
                .append("resourceName", item.getString("name")));
        return uuid;
    }

    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String caller = exchange.getRequestHeaders().getFirst("X-User");
        caller = caller == null || caller.isBlank() ? user : caller.toLowerCase();
        users.putIfAbsent(caller, "");
        String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
        String query = exchange.getRequestURI().getQuery();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Document body = text.isBlank() ? new Document() : Document.parse(text);
        int status = 200;
        Document answer;
        try {
            expireQuickShares();
            answer = path[0].equals("folders") && path.length > 2 ? folderCall(exchange.getRequestMethod(), path, body, caller)
                    : route(exchange.getRequestMethod() + " " + path[0], path, query, body, caller);
        } catch (Refusal e) {
            status = e.status;
            answer = new Document("error", status).append("message", e.getMessage());
        }
        byte[] bytes = answer.toJson().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Document route(String call, String[] path, String query, Document body, String caller) {
        switch (call) {
            case "GET me":
                return user(caller);
            case "GET users":
                return items(users.keySet().stream().filter(e -> !e.equals(caller)).map(this::user).toList());
            case "POST folders":
                String id = new ObjectId().toHexString();
                List<Document> members = new ArrayList<>(List.of(new Document("email", caller).append("access", "ADMIN").append("accepted", true)));
                folders.put(id, new Document("id", id).append("name", body.getString("name")).append("members", members)
                        .append("resources", new Document()));
                return folderView(folders.get(id), caller);
            case "GET folders":
                return items(folders.values().stream().filter(f -> joined(f, caller)).map(f -> folderView(f, caller)).toList());
            case "GET invitations":
                if (path.length == 1) {
                    return items(invitations.values().stream().filter(i -> i.getString("invitee").equals(caller)).toList());
                }
                return invitation(path[1], caller);
            case "POST invitations":
                answerInvitation(invitation(path[1], caller), path[2].equals("accept"));
                return new Document();
            case "GET quickshares":
                if (path.length == 1) {
                    return items(quickShares.values().stream().filter(q -> q.getString("recipient").equals(caller)).toList());
                }
                return quickShare(path[1], caller);
            case "POST quickshares":
                Document share = quickShares.remove(quickShare(path[1], caller).getString("uuid"));
                if (path[2].equals("accept")) {
                    event(share.get("sender", Document.class).getString("email"), "quickShareAccepted",
                            new Document("user", user(caller)).append("resourceName", share.get("item", Document.class).getString("name")));
                }
                return new Document();
            case "GET events":
                int after = query == null ? 0 : Integer.parseInt(query.substring(query.indexOf('=') + 1));
                return items(events.stream().filter(e -> e.getString("to").equals(caller) && e.getInteger("seq") > after).toList());
            default:
                throw new Refusal(404, "No such call: " + call);
        }
    }

    /** Calls on one folder: folders/ID/permissions, folders/ID/resources[/UUID]. */
    private Document folderCall(String method, String[] path, Document body, String caller) {
        Document folder = folders.get(path[1]);
        if (folder == null || !joined(folder, caller)) {
            throw new Refusal(404, "No such shared folder.");
        }
        String access = member(folder, caller).getString("access");
        Document resources = folder.get("resources", Document.class);
        boolean writes = !method.equals("GET");
        if (writes && (path[2].equals("permissions") ? !access.equals("ADMIN") : access.equals("READONLY"))) {
            throw new Refusal(403, "You may not change this shared folder.");
        }
        if (path[2].equals("permissions")) {
            if (writes) {
                setMembers(folder, body.getList("items", Document.class), caller);
            }
            return items(folder.getList("members", Document.class).stream().map(m -> new Document(m).append("name", users.get(m.getString("email")))
                    .append("currentUser", m.getString("email").equals(caller))).toList());
        }
        if (method.equals("POST")) {
            body.getList("items", Document.class).forEach(r -> resources.put(r.getString("uuid"), r));
        } else if (method.equals("DELETE")) {
            resources.remove(path[3]);
        }
        return items(resources.values().stream().map(Document.class::cast).toList());
    }

    private void setMembers(Document folder, List<Document> wanted, String caller) {
        Map<String, Document> next = new LinkedHashMap<>();
        for (Document w : wanted) {
            String email = w.getBoolean("currentUser", false) ? caller : w.getString("email").toLowerCase();
            Document old = member(folder, email);
            if (w.getString("name") != null && !w.getString("name").isEmpty()) {
                users.putIfAbsent(email, w.getString("name"));
            }
            users.putIfAbsent(email, "");
            next.put(email, new Document("email", email).append("access", w.getString("access")).append("accepted", old != null && old.getBoolean("accepted")));
        }
        if (next.values().stream().noneMatch(m -> m.getString("access").equals("ADMIN") && m.getBoolean("accepted"))) {
            throw new Refusal(400, "A shared folder needs an administrator who has joined it.");
        }
        for (Document old : folder.getList("members", Document.class)) {
            if (!next.containsKey(old.getString("email"))) {
                invitations.values().removeIf(i -> {
                    boolean withdrawn = i.getString("folderId").equals(folder.getString("id")) && i.getString("invitee").equals(old.getString("email"));
                    if (withdrawn) {
                        event(i.getString("invitee"), "invitation", new Document("changeType", "DELETED").append("id", i.getString("id")));
                    }
                    return withdrawn;
                });
            }
        }
        for (String email : next.keySet()) {
            if (member(folder, email) == null) {
                String id = new ObjectId().toHexString();
                invitations.put(id, new Document("id", id).append("folderId", folder.getString("id")).append("folderName", folder.getString("name"))
                        .append("inviter", user(caller)).append("invitee", email));
                event(email, "invitation", new Document("changeType", "NEW").append("id", id));
            }
        }
        folder.put("members", new ArrayList<>(next.values()));
    }

    private void answerInvitation(Document invitation, boolean accept) {
        invitations.remove(invitation.getString("id"));
        Document folder = folders.get(invitation.getString("folderId"));
        String invitee = invitation.getString("invitee");
        if (accept) {
            member(folder, invitee).put("accepted", true);
            event(invitation.get("inviter", Document.class).getString("email"), "invitationAccepted",
                    new Document("user", user(invitee)).append("folderName", folder.getString("name")));
        } else {
            folder.getList("members", Document.class).removeIf(m -> m.getString("email").equals(invitee));
        }
    }

    private void expireQuickShares() {
        Instant now = Instant.now();
        quickShares.values().removeIf(q -> {
            boolean expired = Instant.parse(q.getString("expiresAt")).isBefore(now);
            if (expired) {
                event(q.getString("recipient"), "quickShare", new Document("changeType", "EXPIRED").append("id", q.getString("uuid"))
                        .append("user", q.get("sender")).append("resourceName", q.get("item", Document.class).getString("name")));
            }
            return expired;
        });
    }

    private Document invitation(String id, String caller) {
        Document invitation = invitations.get(id);
        if (invitation == null || !invitation.getString("invitee").equals(caller)) {
            throw new Refusal(404, "No such invitation.");
        }
        return invitation;
    }

    private Document quickShare(String uuid, String caller) {
        Document share = quickShares.get(uuid);
        if (share == null || !share.getString("recipient").equals(caller)) {
            throw new Refusal(404, "No such quick share.");
        }
        return share;
    }

    private Document member(Document folder, String email) {
        return folder.getList("members", Document.class).stream().filter(m -> m.getString("email").equals(email)).findFirst().orElse(null);
    }

    private boolean joined(Document folder, String email) {
        Document member = member(folder, email);
        return member != null && member.getBoolean("accepted");
    }

    private Document folderView(Document folder, String caller) {
        return new Document("id", folder.getString("id")).append("name", folder.getString("name"))
                .append("access", member(folder, caller).getString("access"));
    }

    private Document user(String email) {
        return new Document("email", email).append("name", users.getOrDefault(email, ""));
    }

    private void event(String to, String kind, Document event) {
        events.add(event.append("seq", events.size() + 1).append("to", to).append("kind", kind));
    }

    private static Document items(List<Document> items) {
        return new Document("items", items);
    }
}
