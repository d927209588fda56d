/*
 * An AiProvider fixed to LlmProvider.OPENAI, whose key, model, endpoint and temperature come from
 * the settings.
 */
package t3.eldanex.gui.aihelper.model;

import t3.utils.connman.llm.LlmProvider;
import t3.utils.prefs.ai.AiHelperSettings;

/** OpenAI's service (the chat completions API). */
public class OpenAiProvider extends AiProvider {

    public OpenAiProvider(AiHelperSettings settings) {
        super(settings, LlmProvider.OPENAI);
    }
}
