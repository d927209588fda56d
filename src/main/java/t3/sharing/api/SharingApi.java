package t3.sharing.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bson.Document;

import t3.common.account.AccountManager;
import t3.common.account.api.ApiResponse;
import t3.elderex.FolderInvitation;
import t3.sharing.QuickShare;
import t3.sharing.ResourceUser;
import t3.sharing.SharedFolder;
import t3.sharing.UserPermission;
import t3.sharing.ui.model.SharedResource;
import t3.utils.settings.AppSettings;

/**
 * Client of the team-sharing service. Its address is the setting {@value #ADDRESS_SETTING} (the
 * system property {@value #ADDRESS_PROPERTY} takes precedence), by default a server on this
 * machine. Requests go to {@code ADDRESS/api/PATH} with JSON bodies and come back as JSON objects
 * (lists as {@code {items: [...]}}); a failed one carries {@code {error, message}}. Calls are made
 * for the signed-in account, whose e-mail address goes with each request.
 */
public final class SharingApi {

    public static final String ADDRESS_SETTING = "sharing.server";
    public static final String ADDRESS_PROPERTY = "app.sharing.server";
    public static final String DEFAULT_ADDRESS = "http://127.0.0.1:27498";
    /**
     * Bounds both connecting and each whole request.
     */
    static final Duration TIMEOUT = Duration.ofSeconds(30);
    /**
     * HttpClient can be shared across threads, so one client serves every call.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();

    private SharingApi() {
    }

    public static String getAddress() {
        // The system property wins over the stored setting; a blank property is ignored.
        String address = System.getProperty(ADDRESS_PROPERTY);
        if (address == null || address.isBlank()) {
            address = AppSettings.getInstance().getStore().getString(ADDRESS_SETTING, DEFAULT_ADDRESS);
        }
        // Surrounding spaces and trailing slashes are removed, so an address ending in "//" still
        // joins as ADDRESS/api/me and not ADDRESS///api/me.
        return address.strip().replaceAll("/+$", "");
    }

    static ApiResponse send(String method, String path, Document body) throws IOException {
        // The path is joined as given, with no encoding, so ids and query strings arrive exactly
        // as the callers build them. The JSON content type is set even when there is no body.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(getAddress() + "/api/" + path)).timeout(TIMEOUT)
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body.toJson()))
                .header("Content-Type", "application/json");
        String user = AccountManager.INSTANCE.getCurrentUserEmail();
        // Without a signed-in account, no X-User header is sent.
        if (!user.isEmpty()) {
            request.header("X-User", user);
        }
        try {
            HttpResponse<String> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
            return new ApiResponse(response.statusCode(), response.body());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread still sees it, then reports the
            // interrupt as an I/O failure.
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /** The answer of a request that must succeed; a failure is thrown with the service's message. */
    static Document call(String method, String path, Document body) {
        ApiResponse response;
        try {
            response = send(method, path, body);
        } catch (IOException e) {
            // The failure is unchecked, so the public calls declare no exception. The message
            // names the address that was tried.
            throw new UncheckedIOException("The team-sharing service at " + getAddress() + " cannot be reached.", e);
        }
        // Any status of 300 or more fails, redirects included; the exception carries the service's
        // message. Only answers from 200 to 299 pass.
        if (response.getStatus() >= 300) {
            throw new IllegalStateException(response.getMessage());
        }
        return response.getDocument();
    }

    static <T> List<T> items(Document answer, Function<Document, T> item) {
        // An answer without an items list fails with an exception. The returned list cannot be
        // changed.
        return answer.getList("items", Document.class).stream().map(item).toList();
    }

    /** The signed-in user as the service knows it. */
    public static ResourceUser getCurrentUser() {
        return ResourceUser.of(call("GET", "me", null));
    }

    /** The other users known to the service, to invite. */
    public static List<ResourceUser> getSuggestedUsers() {
        return items(call("GET", "users", null), ResourceUser::of);
    }

    /** Makes a shared folder, with the signed-in user as its administrator. */
    public static SharedFolder createFolder(String name) {
        return SharedFolder.of(call("POST", "folders", new Document("name", name)));
    }

    /** The shared folders the signed-in user has joined. */
    public static List<SharedFolder> getFolders() {
        return items(call("GET", "folders", null), SharedFolder::of);
    }

    public static List<UserPermission> getFolderPermissions(String folderId) {
        return items(call("GET", "folders/" + folderId + "/permissions", null), UserPermission::of);
    }

    /**
     * Sets the folder's members (UserPermissions); the service invites those who are new. The
     * answer, or null when the service could not be reached (the error goes to the handler).
     */
    public static ApiResponse setFolderPermissions(String folderId, List permissions, Consumer errorHandler) {
        List<Document> members = ((List<UserPermission>) permissions).stream().map(UserPermission::toDocument).toList();
        try {
            // Unlike call, a failure status comes back in the answer and is not thrown. Only an
            // unreachable service goes to the handler, and the result is then null.
            return send("PUT", "folders/" + folderId + "/permissions", new Document("items", members));
        } catch (IOException e) {
            errorHandler.accept(e);
            return null;
        }
    }

    public static List<SharedResource> getResources(SharedFolder folder) {
        // Each resource is given the folder it was read from.
        return items(call("GET", "folders/" + folder.getFolderId().id() + "/resources", null), d -> SharedResource.of(d, folder));
    }

    /** Stores the resources in the folder (replacing those of the same ids). */
    public static void addResources(SharedFolder folder, Collection<SharedResource> resources) {
        List<Document> items = resources.stream().map(SharedResource::toDocument).toList();
        // All the resources go in one request, so none are stored unless the call succeeds.
        call("POST", "folders/" + folder.getFolderId().id() + "/resources", new Document("items", items));
    }

    public static void deleteResource(SharedFolder folder, String uuid) {
        call("DELETE", "folders/" + folder.getFolderId().id() + "/resources/" + uuid, null);
    }

    /** The signed-in user's open folder invitations. */
    public static List<FolderInvitation> getInvitations() {
        return items(call("GET", "invitations", null), FolderInvitation::new);
    }

    public static FolderInvitation getInvitation(String id) {
        return new FolderInvitation(call("GET", "invitations/" + id, null));
    }

    /** Joins the invitation's folder, or declines it. */
    public static void answerInvitation(String id, boolean accept) {
        // The path carries the answer: the invitation id followed by /accept or /decline.
        call("POST", "invitations/" + id + (accept ? "/accept" : "/decline"), null);
    }

    /** The quick shares waiting for the signed-in user. */
    public static List<QuickShare> getQuickShares() {
        return items(call("GET", "quickshares", null), QuickShare::new);
    }

    public static QuickShare getQuickShare(String uuid) {
        return new QuickShare(call("GET", "quickshares/" + uuid, null));
    }

    public static void answerQuickShare(String uuid, boolean accept) {
        call("POST", "quickshares/" + uuid + (accept ? "/accept" : "/decline"), null);
    }

    /** The events for the signed-in user after the one numbered {@code after}, oldest first. */
    public static List<Document> getEvents(long after) {
        // Pass the number of the last event already seen to get only the newer ones.
        return items(call("GET", "events?after=" + after, null), d -> d);
    }
}
