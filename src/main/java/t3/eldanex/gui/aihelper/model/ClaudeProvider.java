/*
 * An AiProvider fixed to LlmProvider.CLAUDEAI, whose key, model, endpoint and temperature come
 * from the settings.
 */
package t3.eldanex.gui.aihelper.model;

import t3.utils.connman.llm.LlmProvider;
import t3.utils.prefs.ai.AiHelperSettings;

/** Anthropic's Claude (the messages API). */
public class ClaudeProvider extends AiProvider {

    public ClaudeProvider(AiHelperSettings settings) {
        super(settings, LlmProvider.CLAUDEAI);
    }
}
