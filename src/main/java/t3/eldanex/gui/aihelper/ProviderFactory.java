/*
 * Turns the provider chosen in the settings into an AiProvider. OPENAI gives OpenAiProvider,
 * CLAUDEAI gives ClaudeProvider, and every other value gives DefaultAiProvider. The passed
 * settings only pick the type; each provider is built from AiHelperSettings.getInstance().
 */
package t3.eldanex.gui.aihelper;

import t3.eldanex.gui.aihelper.model.AiProvider;
import t3.eldanex.gui.aihelper.model.ClaudeProvider;
import t3.eldanex.gui.aihelper.model.DefaultAiProvider;
import t3.eldanex.gui.aihelper.model.OpenAiProvider;
import t3.utils.connman.llm.LlmProvider;
import t3.utils.prefs.ai.AiHelperSettings;

public class ProviderFactory {
    public static AiProvider create(AiHelperSettings instance) {
        LlmProvider llms = instance.getProvider();
        if (llms.equals(LlmProvider.OPENAI)) {
            return new OpenAiProvider(AiHelperSettings.getInstance());
        } else if (llms.equals(LlmProvider.CLAUDEAI)) {
            return new ClaudeProvider(AiHelperSettings.getInstance());
        } else {
            return new DefaultAiProvider(AiHelperSettings.getInstance());
        }
    }
}
