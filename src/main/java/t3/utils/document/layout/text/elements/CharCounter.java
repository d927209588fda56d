/*
 * Shows a count as one line in parentheses; setting the count also sets the element's width and
 * height through line.
 */
package t3.utils.document.layout.text.elements;

import t3.utils.document.Canvas;
import t3.utils.document.layout.LayoutElement;
import t3.utils.document.layout.elements.CounterElement;

/** A one-line element of a text diagram. */
public class CharCounter extends CharElement implements CounterElement {
    private String count = "";

    public CharCounter(LayoutElement position) {
        super(position);
    }

    @Override
    public void setCount(long count) {
        // For example, 42 becomes "(42)" with width 4 and height 1, and a negative count keeps its
        // sign, as "(-3)".
        this.count = line("(" + count + ")");
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.drawString(0, 0, count);
    }
}
