/*
 * Shows a section name as a one-line heading between two fixed two-character rules.
 */
package t3.utils.document.layout.text.elements;

import t3.utils.document.Canvas;
import t3.utils.document.layout.LayoutElement;
import t3.utils.document.layout.elements.SectionElement;

/** A one-line element of a text diagram. */
public class CharSection extends CharElement implements SectionElement {
    private String section = "";

    public CharSection(LayoutElement position) {
        super(position);
    }

    @Override
    public void setName(String name) {
        // The rules and their spaces add six columns, so a four-letter name gives width 10.
        this.section = line("\u2500\u2500 " + name + " \u2500\u2500");
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.drawString(0, 0, section);
    }
}
