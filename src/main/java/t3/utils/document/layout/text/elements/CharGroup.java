/*
 * Draws a bracket over the lines from the top edge to the bottom edge, with the grouper's
 * description beside it; setGrouper sets the width and setEdges sets the height.
 */
package t3.utils.document.layout.text.elements;

import t3.utils.document.Canvas;
import t3.utils.document.layout.LayoutElement;
import t3.utils.document.layout.elements.GroupElement;
import utils.document.Grouper;

/** A bracket over the lines from the top to the bottom edge, with what groups them beside it. */
public class CharGroup extends CharElement implements GroupElement {
    private String label = "";
    private int top;
    private int bottom;

    public CharGroup(LayoutElement position) {
        super(position);
    }

    @Override
    public void setGrouper(Grouper grouper) {
        label = grouper.describe();
        // The two extra columns hold the bracket and the gap before the label.
        setWidth(label.length() + 2);
    }

    @Override
    public void setEdges(int top, int bottom) {
        this.top = top;
        // A bottom edge above the top is raised to the top, so edges 5 and 3 give a one-line
        // group.
        this.bottom = Math.max(top, bottom);
        setHeight(this.bottom - this.top + 1);
    }

    @Override
    protected void draw(Canvas canvas) {
        // Only the difference between the edges is used; the element's y comes from the position
        // it was created at.
        int lines = bottom - top + 1;
        for (int i = 0; i < lines; i++) {
            char c = lines == 1 ? '[' : i == 0 ? '\u250c' : i == lines - 1 ? '\u2514' : '\u2502';
            canvas.putChar(0, i, c);
        }
        // The label goes on the middle line, so four lines put it on line (4 - 1) / 2 = 1.
        canvas.drawString(2, (lines - 1) / 2, label);
    }
}
