/*
 * Stacks a radio button above its indented, wrapped description in one margin-free column. The
 * action runs only when the button becomes selected, and the button's text can be handed out
 * together with the button.
 */
package t3.utils.gui.dialogs.preferences;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/** A radio button with a wrapped description under it; choosing it runs the given action. */
public class DescribedRadioButton extends Composite {

    private final Button button;

    public DescribedRadioButton(Composite parent, String text, String description, Runnable onSelect) {
        super(parent, SWT.NONE);
        // Zero margins keep the button lined up with sibling controls in the parent.
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        button = new Button(this, SWT.RADIO);
        button.setText(text);
        button.addListener(SWT.Selection, e -> {
            // SWT also sends Selection to the radio button that loses its selection, so this check
            // keeps onSelect from running for it.
            if (button.getSelection()) {
                onSelect.run();
            }
        });
        Label descriptionLabel = new Label(this, SWT.WRAP);
        descriptionLabel.setText(description);
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        // The indent puts the description under the button's text, and the width hint gives the
        // wrapping label a width to wrap at instead of one long line.
        data.horizontalIndent = 20;
        data.widthHint = 200;
        descriptionLabel.setLayoutData(data);
    }

    public boolean isSelected() {
        return button.getSelection();
    }

    public void setSelected(boolean selected) {
        // Setting the selection from code sends no Selection event, so onSelect does not run here.
        button.setSelection(selected);
    }

    public Pair<String, Control> getSearchable() {
        return new Pair<>(button.getText(), button);
    }
}
