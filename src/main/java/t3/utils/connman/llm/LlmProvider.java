package t3.utils.connman.llm;

/**
 * The AI services the AI helper can ask, with the name shown for each and the model and endpoint
 * it uses until the settings name others (an Azure OpenAI deployment has no default: its own
 * endpoint and deployment name must be set).
 */
public enum LlmProvider {
    OPENAI("OpenAI", "gpt-4o", "https://api.openai.com/v1"),
    /**
     * Empty model and endpoint, so the settings must supply both.
     */
    AZURE_OPENAI("Azure OpenAI", "", ""),
    CLAUDEAI("Claude", "claude-sonnet-4-5", "https://api.anthropic.com");

    private final String providerName;
    private final String defaultModel;
    private final String defaultEndpoint;

    LlmProvider(String providerName, String defaultModel, String defaultEndpoint) {
        this.providerName = providerName;
        this.defaultModel = defaultModel;
        this.defaultEndpoint = defaultEndpoint;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getDefaultModel() {
        return defaultModel;
    }

    public String getDefaultEndpoint() {
        return defaultEndpoint;
    }

    /** The provider saved under its name; OpenAI for none or an unknown name. */
    public static LlmProvider fromSetting(String name) {
        // Matches the constant's name, such as "CLAUDEAI", not the shown name. The match is
        // case-sensitive, and null gives OPENAI.
        for (LlmProvider provider : values()) {
            if (provider.name().equals(name)) {
                return provider;
            }
        }
        return OPENAI;
    }
}
