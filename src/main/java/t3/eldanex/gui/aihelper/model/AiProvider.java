package t3.eldanex.gui.aihelper.model;

import t3.utils.connman.llm.LlmProvider;
import t3.utils.prefs.ai.AiHelperSettings;
import t3.utils.security.secrets.SecretChars;

/**
 * One AI service as the settings describe it: its API key, model, endpoint and temperature, read
 * from the settings each time they are asked for.
 */
public abstract class AiProvider {

    /**
     * Kept rather than read once: each getter asks the settings at call time, so changes show
     * without a new provider.
     */
    private final AiHelperSettings settings;

    private final LlmProvider provider;

    protected AiProvider(AiHelperSettings settings, LlmProvider provider) {
        this.settings = settings;
        this.provider = provider;
    }

    public SecretChars getApiKey() {
        return settings.getApiKey(provider);
    }

    public String getModel() {
        return settings.getModel(provider);
    }

    public String getEndpoint() {
        return settings.getEndpoint(provider);
    }

    public Double getTemperature() {
        return settings.getTemperature(provider);
    }

    /** Whether the service is an Azure OpenAI deployment, reached at its own endpoint. */
    public boolean isAzure() {
        // Only DefaultAiProvider answers true.
        return false;
    }

    public String getName() {
        // This name also heads the caption of the answers.
        return provider.getProviderName();
    }
}
