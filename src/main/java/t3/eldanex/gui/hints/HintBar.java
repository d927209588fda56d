/*
 * Builds a two-column strip: a checkbox that fills the width and a link pinned to the right end.
 * It then moves itself right below the given editor in the parent's child order. Callers set both
 * texts and add listeners through it, and each text change calls layout so the new text gets room.
 */
package t3.eldanex.gui.hints;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutFactory;

/** A bar right below an editor with a toggle for the editor's hints and a help link. */
public class HintBar extends Composite {

    private final Button toggle;
    private final Link link;

    public HintBar(Composite parent, Control editor, int height) {
        super(parent, SWT.NONE);
        // The height is fixed by the hint given, while the width grows with the parent.
        setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(SWT.DEFAULT, height).create());
        setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(4, 0).create());
        toggle = new Button(this, SWT.CHECK);
        toggle.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
        link = new Link(this, SWT.NONE);
        link.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).create());
        // SWT's moveBelow needs a sibling, so the editor must be a child of the same parent.
        moveBelow(editor);
    }

    public void setToggleText(String text) {
        toggle.setText(text);
        layout(true);
    }

    public Button getToggleButton() {
        return toggle;
    }

    public void addToggleListener(int eventType, Listener listener) {
        toggle.addListener(eventType, listener);
    }

    /** The link's text, shown as a link. */
    public void setLinkText(String text) {
        // Wrapping the whole text in one anchor makes all of it a single link, so a click anywhere
        // on it fires the link listeners.
        link.setText("<a>" + text + "</a>");
        layout(true);
    }

    public void addLinkListener(int eventType, Listener listener) {
        link.addListener(eventType, listener);
    }
}
