package t3.common.account;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonObject;

import t3.common.license.account.Content;

/**
 * One sign-in attempt at the licence server; the server ties the browser sign-in and the codes
 * typed in the program to it.
 */
public class AccountSession {

    /** Whether an account is signed in. */
    public static boolean isAuthenticated() {
        // Reads the shared manager's account, not anything held by a session.
        return AccountManager.getAccountInfo().isSignedIn();
    }

    /**
     * One random id per instance: reuse the instance for the browser login and its codes, since a
     * new one starts a new attempt.
     */
    private final String id = UUID.randomUUID().toString();

    /** Signs in with the login code that the browser shows. */
    public CompletableFuture<Content> signIn(String code) {
        return AccountManager.INSTANCE.request("login/code", request(code));
    }

    /** Completes the activation with the activation code that the browser shows. */
    public CompletableFuture<Content> submitActivationCode(String code) {
        return AccountManager.INSTANCE.request("activation", request(code));
    }

    JsonObject request(String code) {
        JsonObject body = new JsonObject();
        body.addProperty("session", id);
        // A null code, as startLogin passes, leaves the field out.
        if (code != null) {
            body.addProperty("code", code);
        }
        return body;
    }
}
