/*
 * Lays out a two-column grid with the kind's icon at the top left and the text beside it in a
 * wrapping label. getSearchable hands that text and label to a page's addSearchable, so the
 * dialog's search can find the note.
 */
package t3.utils.gui.dialogs.preferences;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconLoader;

/** A note on a preferences page: the kind's icon and a wrapped text. */
public class MessagePanel extends Composite {

    private final Label textLabel;

    public MessagePanel(Composite parent, String text, MessageType type) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(2, false));
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        Label icon = new Label(this, SWT.NONE);
        icon.setImage(IconLoader.load(type.getIcon()));
        icon.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
        textLabel = new Label(this, SWT.WRAP);
        textLabel.setText(text);
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        // Caps the width the label asks for, so a long text wraps into lines of about 400 pixels
        // instead of widening the page.
        data.widthHint = 400;
        textLabel.setLayoutData(data);
    }

    public Pair<String, Control> getSearchable() {
        return new Pair<>(textLabel.getText(), textLabel);
    }
}
