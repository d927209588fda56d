/*
 * Shows the text of an annotation as one line behind a "* " marker, sized to fit that line.
 */
package t3.utils.document.layout.text.elements;

import t3.utils.document.Canvas;
import t3.utils.document.layout.LayoutElement;
import t3.utils.document.layout.elements.NoteElement;
import utils.document.Annotation;

/** A one-line element of a text diagram. */
public class CharNote extends CharElement implements NoteElement {
    private String note = "";

    public CharNote(LayoutElement position) {
        super(position);
    }

    @Override
    public void setAnnotation(Annotation annotation) {
        // The marker adds two columns, so "check" becomes "* check" with width 7. Only the
        // annotation's text is used.
        this.note = line("* " + annotation.getText());
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.drawString(0, 0, note);
    }
}
