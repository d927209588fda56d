/*
 * Shows a text in square brackets on one line, as wide as the bracketed text.
 */
package t3.utils.document.layout.text.elements;

import t3.utils.document.Canvas;
import t3.utils.document.layout.LayoutElement;
import t3.utils.document.layout.elements.LabelElement;

/** A one-line element of a text diagram. */
public class CharLabel extends CharElement implements LabelElement {
    private String label = "";

    public CharLabel(LayoutElement position) {
        super(position);
    }

    @Override
    public void setText(String text) {
        // The brackets add two columns, so "Total" becomes "[Total]" with width 7.
        this.label = line("[" + text + "]");
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.drawString(0, 0, label);
    }
}
