/*
 * Shows a text unchanged on one line, as wide as the text itself.
 */
package t3.utils.document.layout.text.elements;

import t3.utils.document.Canvas;
import t3.utils.document.layout.LayoutElement;
import t3.utils.document.layout.elements.TextElement;

/** A one-line element of a text diagram. */
public class CharText extends CharElement implements TextElement {
    private String text = "";

    public CharText(LayoutElement position) {
        super(position);
    }

    @Override
    public void setText(String text) {
        // The text is taken as it is. A text with a line break still gets height 1, because line
        // counts only the length.
        this.text = line(text);
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.drawString(0, 0, text);
    }
}
