package t3.eldanex.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Typing in the spec editor: once the text differs from the last handled text, the hint is
 * computed again and the listeners hear of it.
 */
class IndexSpecKeyAdapter extends KeyAdapter {

    final IndexHintComposite composite;

    IndexSpecKeyAdapter(IndexHintComposite composite) {
        this.composite = composite;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        String text = composite.indexSpecEditor.getText();
        // Keys that leave the text as it was, such as arrows or modifiers, cause no recompute and
        // no listener calls.
        if (!text.equals(composite.lastSpecText)) {
            composite.lastSpecText = text;
            composite.recomputeHintValue();
            composite.updateQueryCode();
            composite.fireListeners();
        }
    }
}
