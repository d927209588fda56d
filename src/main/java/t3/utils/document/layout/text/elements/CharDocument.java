/*
 * Shows a document set as a one-line placeholder that tells only whether the set is empty; none of
 * the set's contents are drawn.
 */
package t3.utils.document.layout.text.elements;

import t3.utils.document.Canvas;
import t3.utils.document.layout.LayoutElement;
import t3.utils.document.layout.elements.DocumentElement;
import utils.document.DocumentSet;

/** A one-line element of a text diagram. */
public class CharDocument extends CharElement implements DocumentElement {
    private String document = "";

    public CharDocument(LayoutElement position) {
        super(position);
    }

    @Override
    public void setDocument(DocumentSet document) {
        // An empty set gives "{ }" and any other count gives a three-character form, so the width
        // is 3 either way.
        this.document = line(document.getCount() == 0 ? "{ }" : "{\u2026}");
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.drawString(0, 0, document);
    }
}
