package t3.common.services.license;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import t3.common.net.proxy.HttpClientProvider;
import t3.utils.settings.AppSettings;

/**
 * Client of the licence server. Its address is the setting {@value #ADDRESS_SETTING} (the system
 * property {@value #ADDRESS_PROPERTY} takes precedence), by default a server on this machine.
 * Requests go to {@code ADDRESS/api/PATH} with a JSON body (a GET without one); answers are JSON
 * objects. An answer that is not a success carries {@code {"error": CODE, "message": TEXT}} and is
 * thrown as an {@link IOException} with that text.
 */
public class LicenseServerClient {

    public static final String ADDRESS_SETTING = "license.server";
    public static final String ADDRESS_PROPERTY = "app.license.server";
    public static final String DEFAULT_ADDRESS = "http://127.0.0.1:27499";

    private final HttpRequestFactory requestFactory;

    public LicenseServerClient() {
        this(HttpClientProvider.get());
    }

    public LicenseServerClient(HttpRequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    public static String getAddress() {
        String address = System.getProperty(ADDRESS_PROPERTY);
        if (address == null || address.isBlank()) {
            address = AppSettings.getInstance().getStore().getString(ADDRESS_SETTING, DEFAULT_ADDRESS);
        }
        return address.strip().replaceAll("/+$", "");
    }

    /** Checks that the server is reachable and answers. */
    public void testConnection(int timeoutMillis) throws IOException {
        send("ping", null, timeoutMillis);
    }

    /** Checks that the single sign-on domain is known to the server. */
    public void checkSsoDomain(String domain, int timeoutMillis) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("domain", domain);
        send("sso/check", body, timeoutMillis);
    }

    /** Sends a request and returns the server's answer; a refusal is thrown with its message. */
    public JsonObject send(String path, JsonObject body, int timeoutMillis) throws IOException {
        GenericUrl url = new GenericUrl(getAddress() + "/api/" + path);
        // No body means a GET, as for "ping"; a body is posted as UTF-8 JSON.
        HttpRequest request = body == null ? requestFactory.buildGetRequest(url)
                : requestFactory.buildPostRequest(url,
                        new ByteArrayContent("application/json", body.toString().getBytes(StandardCharsets.UTF_8)));
        // The same timeout applies to connecting and to each read. Error statuses are not thrown
        // here, so a refusal's body can still be read for its message.
        request.setConnectTimeout(timeoutMillis).setReadTimeout(timeoutMillis).setThrowExceptionOnExecuteError(false);
        HttpResponse response = request.execute();
        try {
            String text = response.parseAsString();
            // An empty body counts as {}, and so does JSON that is not an object (an array or a
            // bare value). Callers therefore always get an object.
            JsonElement parsed = text == null || text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
            JsonObject answer = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            if (!response.isSuccessStatusCode()) {
                // Without a "message" field, the text is built from the status, for example "The
                // license server answered 503 Service Unavailable".
                throw new IOException(answer.has("message") ? answer.get("message").getAsString()
                        : "The license server answered " + response.getStatusCode() + " " + response.getStatusMessage());
            }
            return answer;
        } catch (RuntimeException e) {
            throw new IOException("The license server's answer could not be read.", e);
        } finally {
            // This runs on every path, success or failure, to release the connection.
            response.disconnect();
        }
    }
}
