package t3.eldanex.gui.aihelper.ui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.gui.dialogs.preferences.pages.PreferencePageId;

/**
 * A place that shows the AI helper's content: beside its owner or in its own window
 * ({@link AiHelperWindow}). The content is kept sized to the container ({@link ResizeAdapter}).
 */
public class AiHelperView {

    Composite container;

    final Composite content;

    AiHelperView(Composite container, Composite content) {
        this.container = container;
        this.content = content;
    }

    /** The settings link: opens the AI Helper page of the preferences. */
    void handleLinkSelection() {
        // The dialog's parent is the shell of whatever container is held at the moment of the
        // click.
        PreferencesDialog.open(container.getShell(), PreferencePageId.AIHELPER);
    }
}
