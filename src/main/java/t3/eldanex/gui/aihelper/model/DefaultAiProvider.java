package t3.eldanex.gui.aihelper.model;

import t3.utils.prefs.ai.AiHelperSettings;

/**
 * The configured provider when it is neither OpenAI nor Claude: an Azure OpenAI deployment, asked
 * at its own endpoint with the deployment name as the model.
 */
public class DefaultAiProvider extends AiProvider {

    public DefaultAiProvider(AiHelperSettings settings) {
        // The provider is read from the settings once, here; a later change of provider needs a
        // new instance.
        super(settings, settings.getProvider());
    }

    @Override
    public boolean isAzure() {
        return true;
    }
}
