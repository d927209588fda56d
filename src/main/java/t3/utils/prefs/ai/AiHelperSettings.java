package t3.utils.prefs.ai;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import t3.utils.connman.llm.LlmProvider;
import t3.utils.security.secrets.SecretChars;
import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStore;

/**
 * The AI helper's settings, kept in the program's settings file: whether the helper is on, the
 * provider it asks, and per provider the API key, model, endpoint and temperature
 * ({@code aihelper.<provider>.key}, {@code .model}, {@code .endpoint}, {@code .temperature}, the
 * provider in lower case). The AI Helper page of the preferences changes them and tells the
 * listeners.
 */
public final class AiHelperSettings {

    /**
     * Keys are aihelper.enabled, aihelper.provider and aihelper.<provider>.<name>.
     */
    static final String PREFIX = "aihelper.";

    private static final AiHelperSettings INSTANCE = new AiHelperSettings();

    /**
     * Copy-on-write, so a listener may add or remove listeners while fireChanged runs. Each firing
     * walks the list as it was when the firing began.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    private AiHelperSettings() {
    }

    public static AiHelperSettings getInstance() {
        return INSTANCE;
    }

    private static PropertyStore store() {
        return AppSettings.getInstance().getStore();
    }

    private static String key(LlmProvider provider, String name) {
        // Locale.ROOT keeps the key independent of the user's locale. A provider named FOO gives
        // "aihelper.foo.model".
        return PREFIX + provider.name().toLowerCase(Locale.ROOT) + "." + name;
    }

    public boolean isEnabled() {
        // The helper is on until the setting is written.
        return store().getBoolean(PREFIX + "enabled", true);
    }

    public void setEnabled(boolean enabled) {
        store().setBoolean(PREFIX + "enabled", enabled);
    }

    public LlmProvider getProvider() {
        // The provider is stored by its enum name. When none is stored, fromSetting receives null.
        return LlmProvider.fromSetting(store().getString(PREFIX + "provider", null));
    }

    public void setProvider(LlmProvider provider) {
        // The provider must not be null.
        store().setString(PREFIX + "provider", provider.name());
    }

    public SecretChars getApiKey(LlmProvider provider) {
        // An unset key gives empty characters, never null.
        return new SecretChars(store().getString(key(provider, "key"), "").toCharArray());
    }

    public void setApiKey(LlmProvider provider, SecretChars apiKey) {
        apiKey.access(chars -> store().setString(key(provider, "key"), new String(chars)));
    }

    /** The model (for Azure OpenAI the deployment); the provider's default while none is set. */
    public String getModel(LlmProvider provider) {
        return store().getString(key(provider, "model"), provider.getDefaultModel()).trim();
    }

    public void setModel(LlmProvider provider, String model) {
        store().setString(key(provider, "model"), model.trim());
    }

    /** The service's address; the provider's default while none is set, null when that is empty. */
    public String getEndpoint(LlmProvider provider) {
        String endpoint = store().getString(key(provider, "endpoint"), provider.getDefaultEndpoint()).trim();
        // An empty value, stored or default, gives null, so callers never see "".
        return endpoint.isEmpty() ? null : endpoint;
    }

    public void setEndpoint(LlmProvider provider, String endpoint) {
        store().setString(key(provider, "endpoint"), endpoint.trim());
    }

    /** The sampling temperature, null when unset (the service's default applies). */
    public Double getTemperature(LlmProvider provider) {
        // Unset, blank or unparsable text all give null rather than an error.
        String value = store().getString(key(provider, "temperature"), "").trim();
        try {
            return value.isEmpty() ? null : Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void setTemperature(LlmProvider provider, Double temperature) {
        // null is stored as "", which getTemperature reads back as null.
        store().setString(key(provider, "temperature"), temperature == null ? "" : temperature.toString());
    }

    /** Runs the listener whenever the settings were changed through {@link #fireChanged()}. */
    public void addChangeListener(Runnable listener) {
        // The setters do not notify. Call fireChanged once the changes are written.
        listeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public void fireChanged() {
        // Listeners run on the caller's thread in the order added. One that throws stops the rest.
        listeners.forEach(Runnable::run);
    }
}
