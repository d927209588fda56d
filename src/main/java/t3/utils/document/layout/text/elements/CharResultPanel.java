/*
 * Shows a result count as one line of words, using the singular only for exactly one result.
 */
package t3.utils.document.layout.text.elements;

import t3.utils.document.Canvas;
import t3.utils.document.layout.LayoutElement;
import t3.utils.document.layout.elements.ResultPanelElement;

/** A one-line element of a text diagram. */
public class CharResultPanel extends CharElement implements ResultPanelElement {
    private String results = "";

    public CharResultPanel(LayoutElement position) {
        super(position);
    }

    @Override
    public void setResultCount(long count) {
        // A count of 1 gives "1 result" with width 8, while 0 and 2 both take the plural, as in "0
        // results".
        this.results = line(count + (count == 1 ? " result" : " results"));
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.drawString(0, 0, results);
    }
}
