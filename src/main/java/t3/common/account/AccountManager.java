package t3.common.account;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.eclipse.swt.program.Program;

import com.google.gson.JsonObject;

import t3.common.license.LicenseInfo;
import t3.common.license.LicenseManager;
import t3.common.license.account.Content;
import t3.common.license.session.SessionManager;
import t3.common.services.license.LicenseServerClient;
import t3.utils.gui.dialogs.settings.account.AccountInfo;
import t3.utils.widgets.WidgetUtils;

/**
 * The user's account at the licence server: signing in (in the browser, or with a login or
 * activation code), the account's licence and signing out. What the server grants is a licence key,
 * which must pass {@link LicenseManager#loadLicense(String)} before the account counts as signed
 * in; a refusal of the server, or a key that does not pass, fails the sign-in.
 */
public final class AccountManager {

    public static final AccountManager INSTANCE = new AccountManager();

    /**
     * 30 seconds, for every server call except the wait for a browser sign-in.
     */
    static final int TIMEOUT_MILLIS = 30000;
    /** How long the server may take to report a sign-in made in the browser. */
    static final int BROWSER_LOGIN_MILLIS = 10 * 60 * 1000;

    private final LicenseManager licenseManager = new LicenseManager();
    /**
     * Volatile because accept writes it on a pool thread while other threads read it.
     */
    private volatile AccountInfo account = AccountInfo.SIGNED_OUT;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public static AccountManager getAuthService() {
        return INSTANCE;
    }

    public static AccountManager getLicenseChecker() {
        return INSTANCE;
    }

    public static LicenseManager getLicenseService() {
        return INSTANCE.licenseManager;
    }

    /** The e-mail address of the signed-in account; "" while none is signed in. */
    public String getCurrentUserEmail() {
        return account.getEmail();
    }

    public static AccountInfo getAccountInfo() {
        return INSTANCE.account;
    }

    public static AccountInfo getAccountDetails() {
        return INSTANCE.account;
    }

    /** The licence in use, as a list; without {@code includeNone}, empty when there is none. */
    public static List<LicenseInfo> getLicenses(boolean includeNone) {
        LicenseInfo license = SessionManager.getInstance().getLicense();
        // Always at most one entry; with includeNone a NoLicense is listed too.
        return license.isNone() && !includeNone ? List.of() : List.of(license);
    }

    /**
     * Signs in through the browser: the server hands out the sign-in page for the session, which
     * opens in the browser, and then reports the result.
     */
    public CompletableFuture<Content> startLogin(AccountSession session) {
        return CompletableFuture.supplyAsync(() -> {
            JsonObject start = call("login/start", session.request(null), TIMEOUT_MILLIS);
            // A missing loginUrl skips opening the browser, but the wait below still runs.
            String url = start.has("loginUrl") ? start.get("loginUrl").getAsString() : "";
            if (!url.isEmpty()) {
                // Launching is passed to WidgetUtils.runAsync instead of being done on the pool
                // thread.
                WidgetUtils.runAsync(() -> Program.launch(url));
            }
            // The same session id in both calls ties this wait to the login just started.
            return accept(call("login/wait", session.request(null), BROWSER_LOGIN_MILLIS));
        });
    }

    CompletableFuture<Content> request(String path, JsonObject body) {
        // A failed call completes the future with a CompletionException around the IOException; a
        // refused grant fails it with the exception from accept.
        return CompletableFuture.supplyAsync(() -> accept(call(path, body, TIMEOUT_MILLIS)));
    }

    /** Asks the server for the signed-in account's licence again; signed out, reads the local store again. */
    public void check() throws IOException {
        if (account.isSignedIn()) {
            try {
                accept(call("licenses", new JsonObject(), TIMEOUT_MILLIS));
            } catch (CompletionException e) {
                // call wraps only IOException this way, so the cast holds; exceptions from accept
                // pass through unwrapped.
                throw (IOException) e.getCause();
            }
        }
        // Runs whether signed in or not, so the licence is read again either way.
        SessionManager.getInstance().clearSession();
    }

    public void logUserOut() {
        account = AccountInfo.SIGNED_OUT;
        Content.getInstance().setLicense(null);
        SessionManager.getInstance().clearSession();
    }

    private static JsonObject call(String path, JsonObject body, int timeoutMillis) {
        try {
            return new LicenseServerClient().send(path, body, timeoutMillis);
        } catch (IOException e) {
            // Wrapped because the supplyAsync suppliers cannot throw checked exceptions.
            throw new CompletionException(e);
        }
    }

    /** Takes the server's grant into use once its licence key passes the check. */
    private Content accept(JsonObject answer) {
        LicenseInfo license = licenseManager.loadLicense(text(answer, "license"));
        // A grant with no "license" field reads as "" and so arrives here as NoLicense; other
        // refused keys throw from loadLicense.
        if (license.isNone()) {
            throw new IllegalStateException("The license server granted no license.");
        }
        // Without an "account" object the id, name and e-mail are all "".
        JsonObject details = answer.has("account") ? answer.getAsJsonObject("account") : new JsonObject();
        account = new AccountInfo(text(details, "id"), text(details, "name"), text(details, "email"));
        Content.getInstance().setLicense(license);
        SessionManager.getInstance().clearSession();
        return Content.getInstance();
    }

    private static String text(JsonObject object, String name) {
        // A missing field gives ""; a JSON null, object or array value makes getAsString throw.
        return object.has(name) ? object.get(name).getAsString() : "";
    }
}
