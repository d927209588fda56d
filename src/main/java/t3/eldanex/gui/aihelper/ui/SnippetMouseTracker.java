/*
 * Mouse-track listener that switches a snippet control and its parent between the hover and normal
 * bubble colours as the mouse enters and leaves it.
 */
package t3.eldanex.gui.aihelper.ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

import t3.eldanex.gui.aihelper.AiHelperStyles;

/** Highlights the answer bubble under the mouse. */
class SnippetMouseTracker extends MouseTrackAdapter {

    final AiHelperPanel panel;

    SnippetMouseTracker(AiHelperPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseEnter(MouseEvent e) {
        // The event's widget is cast to Control, so this listener must only be added to controls.
        paint((Control) e.widget, AiHelperStyles.BUBBLE_HOVER_BACKGROUND);
    }

    @Override
    public void mouseExit(MouseEvent e) {
        paint((Control) e.widget, AiHelperStyles.BUBBLE_BACKGROUND);
    }

    private static void paint(Control text, Color background) {
        // SWT throws when a disposed widget is changed, so late enter or exit events are ignored.
        if (!text.isDisposed()) {
            text.setBackground(background);
            // The parent is recoloured too, so the whole bubble changes colour and not just the
            // text.
            text.getParent().setBackground(background);
        }
    }
}
