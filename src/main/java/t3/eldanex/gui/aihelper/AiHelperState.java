package t3.eldanex.gui.aihelper;

import t3.eldanex.gui.aihelper.ui.SearchMode;
import t3.eldanex.gui.pipeline.editor.PipelineEditor;
import t3.eldanex.gui.script.ScriptEditor;
import t3.utils.prefs.ai.AiHelperSettings;

/** What the AI helper's settings allow right now, and where a helper works. */
public final class AiHelperState {

    private AiHelperState() {
    }

    /** Whether the helper is turned on in the settings. */
    public static boolean isAvailable() {
        return AiHelperSettings.getInstance().isEnabled();
    }

    /** Whether the chosen provider has an API key. */
    public static boolean hasApiKey() {
        // The provider is built from the current settings at each call, so a changed choice counts
        // at once.
        return ProviderFactory.create(AiHelperSettings.getInstance()).getApiKey().isSet();
    }

    /** The kind of place of the helper's owner: a pipeline, a shell script, or else a collection's query. */
    public static SearchMode contextOf(Object owner) {
        if (owner instanceof PipelineEditor) {
            return SearchMode.AGGREGATION;
        }
        if (owner instanceof ScriptEditor) {
            return SearchMode.INTELLISHELL;
        }
        // Any other owner, null included, gets the collection's find filter.
        return SearchMode.COLLECTION;
    }
}
